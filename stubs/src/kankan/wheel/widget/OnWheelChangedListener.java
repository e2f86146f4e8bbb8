// Stand-in for the wheel picker's change callback (kankan.wheel.widget.OnWheelChangedListener).
package kankan.wheel.widget;

/** Told when a wheel's current item changes. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
