/*
 * A horizontal radio group used as a row of tabs: each TabButton is a radio button with its
 * indicator hidden and themed text and background, so only one tab is checked at a time. Checking
 * a tab, by touch or by selectTab, reaches onCheckedChanged, which turns the checked view id into
 * a child index for the listener.
 */
package org.syvarel.hybridx.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import org.syvarel.hybridx.R;

public class TabsView extends RadioGroup implements RadioGroup.OnCheckedChangeListener {
    private TabSelectListener listener = null;

    public TabsView(Context context) {
        super(context);

        setPadding(10, 0, 10, 0);
        setOrientation(HORIZONTAL);
        setOnCheckedChangeListener(this);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void listener(TabSelectListener listener) {
        this.listener = listener;
    }

    public void addTab( TabButton button ) {
        // Each tab wraps its text width and fills the group's height.
        super.addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.d("TabsView", "onCheckedChanged id=" + checkedId);
        if (null != listener) {
            TabButton buttonChecked = (TabButton)group.findViewById(checkedId);
            // The index is the child position, so it matches the order of addTab calls and the
            // argument of selectTab.
            int index = group.indexOfChild(buttonChecked);
            listener.onTabSelected(index);
        }
    }

    public void selectTab(int index) {
        // getChildAt returns null for an index out of range, which the check then ignores.
        TabButton button = (TabButton)getChildAt(index);
        if (null != button) {
            button.setChecked(true);
        }
    }

    public static class TabButton extends AppCompatRadioButton {
        public TabButton(Context context) {
            super(context);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // A transparent drawable hides the radio circle, leaving only the text.
            setButtonDrawable(android.R.color.transparent);

            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.ActionBarCustomViewForegroundColor, value, true);
            setTextColor(context.getResources().getColor(value.resourceId));

            context.getTheme().resolveAttribute(R.attr.ActionBarTabItemBackgroundDrawable, value, true);
            setBackgroundResource(value.resourceId);

            setGravity(Gravity.CENTER);
            setPadding(15, 0, 15, 0);
        }
    }

    public interface TabSelectListener {
        void onTabSelected(int index);
    }
}
