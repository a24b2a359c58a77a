/*
 * Shows a screen whose toolbar title and version text are both set from decoded strings, with a
 * back arrow that closes the screen.
 */
package io.belnetia.mvvm.view;

import android.view.View;
import android.widget.TextView;

import cn.uc.android.lib.easyfragment.annotation.BindView;
import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;

import io.belnetia.R;
import io.belnetia.mvvm.view.base.BaseView;

@FragmentLayout(layout = R.layout.fragment_about, container = R.id.easyfragment_layout_content_container)
public class AboutView extends BaseView {

    @BindView(id = R.id.tv_version)
    private TextView versionText;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setToolbarTitle(com.StringDecoder.decode(new byte[] {
        }, ""));
        setNavigationIcon(R.drawable.ic_arrow_back_white_24dp, (View v) -> {
            this.onRetryClick(v);
        });

        versionText.setText(com.StringDecoder.decode(new byte[] {
        }, ""));
    }

    /**
     * Bound to the navigation icon; it closes this view and ignores the clicked view.
     */
    private void onRetryClick(final View v) {
        close(true);
    }
}
