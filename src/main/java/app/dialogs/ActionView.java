package app.dialogs;

import android.view.View;

/**
 * View of a conversation action button.
 */
public interface ActionView {

    void setLabel(int resId, String label);

    void setOnClickListener(View.OnClickListener listener);

    void onShow();

    void onHide();

    /**
     * Implementation whose methods all do nothing.
     */
    class NoOpActionView implements ActionView {
        @Override
        public void setLabel(int resId, String label) {}
        @Override
        public void setOnClickListener(View.OnClickListener listener) {}
        @Override
        public void onShow() {}
        @Override
        public void onHide() {}
    }
}
