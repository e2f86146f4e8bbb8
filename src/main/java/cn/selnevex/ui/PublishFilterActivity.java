/*
 * Lets the user pick one of the selected images, view it large and apply a GPUImage filter to it.
 * The top strip lists the paths in MApplication.selectedImage, the bottom strip lists 13 filter
 * entries, and the detail view shows the image at curDetailIndex. Each decoded or filtered result
 * is written into MApplication.selectedBitmap at the same index, and the preview screen reads that
 * slot back when it draws its grid. onCreate runs init, initFilter and addListener in that order,
 * so filterData is filled before any filter click can read it.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.selnevex.R;
import cn.selnevex.adapter.PublishFilterBottomAdapter;
import cn.selnevex.adapter.PublishFilterTopAdapter;
import cn.selnevex.application.MApplication;
import cn.selnevex.ui.base.PublishBaseActivity;
import cn.selnevex.utils.CompressImage;
import cn.selnevex.utils.StatusBarUtil;
import cn.selnevex.views.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;

public class PublishFilterActivity extends PublishBaseActivity{


    private GPUImage gpuImage;
    private Context context;
    private ImageView ivBack;
    private ImageView ivNext;
    private ImageView ivDetail;
    private HorizontalListView mhsPic,mhsFilter;

    /**
     * Thumbnails for the bottom strip, kept parallel to filterNames: both hold 13 entries, and the
     * entries at each position describe the same strip cell.
     */
    private int[] filterImages = new int[]{R.drawable.filter_a,R.drawable.filter_b,R.drawable.filter_c,
            R.drawable.filter_d,R.drawable.filter_e,R.drawable.filter_f,
            R.drawable.filter_g,R.drawable.filter_h,R.drawable.filter_i,
            R.drawable.filter_j,R.drawable.filter_k,R.drawable.filter_l,R.drawable.filter_m};

    private String[] filterNames = new String[]{"原图","怀旧","温暖","黑白","柔和","质感","明艳","唯美","活力",
            "沉静","朝阳","湖水","艺术"};

    /**
     * Holds 12 filters, one fewer than the strip entries, because strip position 0 shows the
     * unfiltered image and position p reads filterData.get(p - 1). For example, position 1 uses
     * the monochrome filter and position 6 gets index 5, a base GPUImageFilter.
     */
    private List<GPUImageFilter> filterData = new ArrayList<>();

    /**
     * Index into both MApplication.selectedImage and MApplication.selectedBitmap for the image now
     * shown in ivDetail; filter clicks write their result back to this slot.
     */
    private int curDetailIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTrans(this);
        setContentView(R.layout.activity_record_publish_filter);
        init();
        initFilter();
        addListener();
    }

    private void init(){
        context = this;
        ivBack = (ImageView) findViewById(R.id.iv_record_filter_back);
        ivNext = (ImageView) findViewById(R.id.iv_record_filter_use);
        ivDetail = (ImageView) findViewById(R.id.iv_record_filter_detail);
        mhsPic = (HorizontalListView) findViewById(R.id.mhs_record_filter_pic);
        mhsFilter = (HorizontalListView) findViewById(R.id.mhs_record_filter_filter);
        mhsPic.setAdapter(new PublishFilterTopAdapter(this, MApplication.selectedImage,R.drawable.filter_add,R.layout.item_record_filter_top,MApplication.MAXIMGSIZE));

        curDetailIndex = 0;

        // Only slot 0 is decoded up front; other slots are decoded when their thumbnail is tapped.
        // With an empty list the detail view is given whatever slot 0 already holds.
        if(MApplication.selectedImage.size()>0)
            MApplication.selectedBitmap[0] = pressBitmap(MApplication.selectedImage.get(curDetailIndex));
        ivDetail.setImageBitmap(MApplication.selectedBitmap[0]);
        mhsFilter.setAdapter(new PublishFilterBottomAdapter(this,filterNames,filterImages));
        // One GPUImage instance is reused for every filter click, receiving a new source bitmap
        // and filter each time.
        gpuImage = new GPUImage(context);
    }

    /**
     * Decodes the image file at the given path through CompressImage, passing 600 and 850 as the
     * bounds; every decode and every filter starts from a fresh result of this call.
     */
    private Bitmap pressBitmap(String url){
         return CompressImage.decodeSampledBitmapFromFile(url,600,850);
    }

    private void initFilter(){
        filterData.add(new GPUImageMonochromeFilter());//单色
        filterData.add(new GPUImageOpacityFilter());
        filterData.add(new GPUImageGrayscaleFilter());//灰度
        filterData.add(new GPUImageGammaFilter());
        filterData.add(new GPUImagePosterizeFilter());//色调分离

        filterData.add(new GPUImageFilter());//原创

        filterData.add(new GPUImageHueFilter());
        filterData.add(new GPUImageExposureFilter());
        filterData.add(new GPUImageSepiaFilter());//棕褐色
        filterData.add(new GPUImageHighlightShadowFilter());
        filterData.add(new GPUImageOverlayBlendFilter());

        filterData.add(new GPUImageSketchFilter());//素描
    }

    private void addListener(){
        mhsPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is the cell after the last image, and it
                // closes this screen instead of selecting an image.
                if(position == MApplication.selectedImage.size())
                    finish();
                else {
                    curDetailIndex = position;
                    // Decoded bitmaps are cached in the shared array, so returning to an image
                    // shows its last filtered result instead of decoding it again.
                    if(MApplication.selectedBitmap[position] == null)
                        MApplication.selectedBitmap[position] = pressBitmap(MApplication.selectedImage.get(curDetailIndex));
                    ivDetail.setImageBitmap(MApplication.selectedBitmap[position]);
                }
            }
        });

        mhsFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The source is decoded again from the file rather than taken from selectedBitmap,
                // so filters never stack: choosing two filters in a row leaves only the second one
                // applied.
                Bitmap bitmap = pressBitmap(MApplication.selectedImage.get(curDetailIndex));
                // Position 0 stores the plain decoded image, which also replaces any filtered
                // result saved earlier in this slot.
                if (position == 0) {
                    ivDetail.setImageBitmap(bitmap);
                    MApplication.selectedBitmap[curDetailIndex] = bitmap;
                } else {
                    gpuImage.setImage(bitmap);
                    // The offset of one keeps the 13 strip positions aligned with the 12 filters.
                    gpuImage.setFilter(filterData.get(position - 1));
                    Bitmap b = gpuImage.getBitmapWithFilterApplied();
                    ivDetail.setImageBitmap(b);
                    MApplication.selectedBitmap[curDetailIndex] = b;
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is not called, so this screen stays on the back stack, and returning from
                // the preview lands here with the filtered bitmaps still in selectedBitmap.
                Intent intent = new Intent(PublishFilterActivity.this, PublishPreviewActivity.class);
                startActivity(intent);
            }
        });
    }
}
