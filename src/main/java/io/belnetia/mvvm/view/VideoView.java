/*
 * Plays a local video file whose path comes from the page arguments, in a BetterVideoPlayer with
 * autoplay, fullscreen support and swipe gestures. The toolbar shows the file name. Its back
 * button changes orientation while the player is fullscreen and closes the page otherwise.
 */
package io.belnetia.mvvm.view;

import android.net.Uri;
import android.view.View;

import cn.uc.android.lib.easyfragment.annotation.InjectView;
import cn.uc.android.lib.easyfragment.annotation.PageLayout;

import com.StringDecoder;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.utility.Util;

import io.belnetia.R;
import io.belnetia.mvvm.view.base.SimpleBaseView;
import io.belnetia.mvvm.viewmodel.VideoViewModel;

import java.io.File;

@PageLayout(layout = R.layout.fragment_video)
public class VideoView extends SimpleBaseView<VideoViewModel> {
    public final static String ARG_FILE_PATH = StringDecoder.decode(new byte[]{}, "");

    @InjectView(id = R.id.bvp_player)
    private BetterVideoPlayer player;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // A missing path gives null, and new File(null) then throws NullPointerException.
        String path = getArgs().getString(ARG_FILE_PATH);
        File file = new File(path);

        player.showToolbar();
        player.getToolbar().setNavigationIcon(R.drawable.fm_ic_back);
        player.getToolbar().setNavigationOnClickListener(this::onNavigationClick);
        player.getToolbar().setTitle(file.getName());

        player.setAutoPlay();
        player.setFullscreenActivity(getActivity());
        player.setSource(Uri.fromFile(file));
        // Swipe gestures act on the host activity's window.
        player.enableSwipeGestures(getActivity().getWindow());
    }

    /**
     * Back only changes orientation through Util while fullscreen, and closes the page otherwise.
     */
    private void onNavigationClick(View v) {
        if (player.isFullscreen()) {
            Util.setOrientation(getActivity(), 1);
        } else {
            close(false);
        }
    }

    @Override
    protected String getPageName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
