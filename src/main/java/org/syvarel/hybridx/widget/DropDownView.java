/*
 * An action-bar style spinner that restyles the view of each newly selected item and forwards the
 * position to an optional listener. The constructor sets its backgrounds, choosing a popup
 * drawable by API level, and registers itself as its own selection listener, so setListener only
 * adds a callback run after the styling in onItemSelected.
 */
package org.syvarel.hybridx.widget;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatSpinner;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.syvarel.hybridx.R;

public class DropDownView extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {
    private Context context = null;
    private ItemSelectListener listener = null;

    public DropDownView(Context context) {
        super(context);

        this.context = context;

        setBackgroundResource(R.drawable.action_bar_dropdown_background);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setPopupBackgroundResource(R.drawable.action_bar_dropdown_popup_background);
        } else {
            setPopupBackgroundResource(R.drawable.action_bar_dropdown_popup_background_4);
        }

        setOnItemSelectedListener(this);

        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        setGravity(Gravity.CENTER);
    }

    public void setListener( ItemSelectListener listener ) {
        this.listener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d("DropDownView", "onItemSelected() position = " + position);
        // The cast needs the adapter's selected view to be a TextView; any other view type throws
        // here.
        TextView textView = (TextView)view;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Append a smaller down arrow to the selected text
        String text = textView.getText() + " \u25BC";
        // textLen - 1 is the arrow character, so only the arrow is drawn at 60 percent size.
        int textLen = text.length();
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new RelativeSizeSpan(0.6f), textLen - 1, textLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);

        TypedValue value = new TypedValue();
        // The text color comes from the resource id that the theme attribute resolves to, so it
        // follows the action bar theme.
        context.getTheme().resolveAttribute(R.attr.ActionBarCustomViewForegroundColor, value, true);
        textView.setTextColor(getResources().getColor(value.resourceId));

        textView.setLines(1);
        textView.setMaxEms(9);
        textView.setGravity(Gravity.CENTER);
        // With one line and at most nine ems, long text is cut in the middle with an ellipsis,
        // keeping both ends visible.
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The listener is called only after styling and only if set; with no listener the
        // selection is still restyled.
        if (null != listener) {
            listener.onPositionSelected(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public interface ItemSelectListener {
        void onPositionSelected(int position);
    }
}
