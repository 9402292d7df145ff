/*
 * Base for fragments that report list scroll positions to their host; textListener is set on
 * attach only if the activity implements TextIndicatorListener, otherwise it stays null.
 */
package com.obvolia.ringtonemanager.module;

import android.app.Activity;
import android.view.View;

public abstract class TextFragment extends BaseFragment {

    protected TextIndicatorListener textListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof TextIndicatorListener) {
            textListener = (TextIndicatorListener) activity;
        }
    }

    public interface TextIndicatorListener {

        void onScroll(View view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
