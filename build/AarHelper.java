// Build step run by Maven (exec-maven-plugin) before compiling: Maven puts no AAR on a class path, so this
// explodes each AAR that maven-dependency-plugin copied to target/aars, unpacks its classes into
// target/classes (test-scope AARs into target/test-classes), runs Debian's aapt over the app's res and the
// libraries' res to generate R classes, and writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarHelper {
    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        // Splits at the first '=', so "frameworkRes=/x=y" gives key frameworkRes and value /x=y;
        // an argument without '=' makes substring throw.
        for (String s : args) a.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        Path base = Paths.get(a.get("base")), target = Paths.get(a.get("target"));
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        for (String scope : new String[] {"compile", "runtime", "test"}) {
            File[] aars = target.resolve("aars").resolve(scope).toFile().listFiles();
            if (aars == null) continue;
            // listFiles has no set order; sorting keeps the order of the -S directories and extra
            // packages the same between runs.
            Arrays.sort(aars);
            Path classes = target.resolve(scope.equals("test") ? "test-classes" : "classes");
            for (File aar : aars) {
                Path dir = target.resolve("aar-exploded").resolve(aar.getName().replace(".aar", ""));
                // .done is created only after every unzip has succeeded, so an interrupted explode
                // is redone on the next run and finished ones are skipped.
                if (!Files.exists(dir.resolve(".done"))) {
                    unzip(aar, dir);
                    File jar = dir.resolve("classes.jar").toFile();
                    if (jar.exists()) unzip(jar, classes);
                    File[] libs = dir.resolve("libs").toFile().listFiles();
                    if (libs != null) for (File lib : libs) if (lib.getName().endsWith(".jar")) unzip(lib, classes);
                    Files.createFile(dir.resolve(".done"));
                }
                String[] res = dir.resolve("res").toFile().list();
                // Test-scope AARs add only classes; an AAR whose res is missing or empty adds
                // neither a -S directory nor a package.
                if (scope.equals("test") || res == null || res.length == 0) continue;
                resDirs.add(dir.resolve("res").toString());
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(
                        new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), "UTF-8"));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), apk = target.resolve("resources.ap_");
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", a.get("frameworkRes"), "-S", base.resolve("src/main/res").toString()));
        // The app's res comes first on the command line, so with aapt's left-to-right precedence
        // it wins over library resources of the same name.
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        // Packages are joined with ':', so a.b and c.d give "a.b:c.d".
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        cmd.addAll(Arrays.asList("-J", rDir.toString(), "-F", apk.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // src/main/java holds the app's own cn.selnevex.Manifest, which stands for the one aapt writes
        Files.deleteIfExists(rDir.resolve("cn/selnevex/Manifest.java"));
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList("android_merged_manifest=" + manifest.toAbsolutePath(),
                "android_resource_apk=" + apk.toAbsolutePath(), "android_custom_package=cn.selnevex"));
    }

    private static void unzip(File zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the target directory are skipped, as are
                // all META-INF entries; later archives overwrite same-named files from earlier
                // ones.
                if (!out.startsWith(to) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
