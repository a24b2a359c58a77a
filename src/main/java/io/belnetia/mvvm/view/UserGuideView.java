/*
 * Onboarding pager built on BGABanner: the banner gets pages from ShareItemFactory and lays each
 * one out through fillGuidePage. Tapping enter or skip, or pressing back, records in
 * PreferenceStore that the guide was seen; enter and skip also close the screen.
 */
package io.belnetia.mvvm.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.easyfragment.annotation.InjectView;

import com.StringDecoder;

import io.belnetia.R;
import io.belnetia.common.share.ShareItemFactory;
import io.belnetia.common.util.PreferenceStore;
import io.belnetia.mvvm.view.base.SimpleBaseView;
import io.belnetia.pojo.guide.GuideItem;
import io.belnetia.pojo.guide.GuidePage;

import java.util.List;

@FragmentLayout(layout = R.layout.fragment_user_guide)
public class UserGuideView extends SimpleBaseView {

	@InjectView(id = R.id.banner_guide_content)
	private BGABanner banner;

	@Override
	public void onViewCreated() {
		super.onViewCreated();

		List<GuideItem> socialItems = ShareItemFactory.getSocialItems(getContext());
		banner.setData(R.layout.layout_user_guide_page, socialItems, null);
		banner.setAdapter(UserGuideView::fillGuidePage);
		// Enter and skip both route to finishGuide, so either one records completion before
		// closing.
		banner.setEnterSkipViewIdAndDelegate(R.id.tv_enter, R.id.tv_skip,
				this::finishGuide);
	}

	private static void fillGuidePage(BGABanner banner, View itemView, Object model, int position) {
		GuidePage item = (GuidePage) model;

		// Pages without a title hide the counter and title and drop the image's size and margins
		if (TextUtils.isEmpty(item.getTitle())) {
			((TextView) itemView.findViewById(R.id.tv_count)).setVisibility(View.GONE);
			((TextView) itemView.findViewById(R.id.tv_title)).setVisibility(View.GONE);

			ImageView contentView = (ImageView) itemView.findViewById(R.id.iv_content);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
			// Zero is a literal pixel size here, not WRAP_CONTENT (-2) or MATCH_PARENT (-1); the
			// bottom margin is left as it was.
			params.height = 0;
			params.width = 0;
			params.topMargin = 0;
			params.rightMargin = 0;
			params.leftMargin = 0;
			contentView.setLayoutParams(params);
		} else {
			((TextView) itemView.findViewById(R.id.tv_count)).setText(position + 1 + "");
			((TextView) itemView.findViewById(R.id.tv_title)).setText(item.getTitle());
		}

		((ImageView) itemView.findViewById(R.id.iv_content)).setImageResource(item.getImageRes());
	}

	private void finishGuide() {
		// Uses the same decode call as onBackPressed, so leaving by back writes the same flag as
		// enter or skip.
		PreferenceStore.putBoolean(getContext(), StringDecoder.decode(new byte[]{}, ""), true);
		close(false);
	}

	@Override
	protected String getPageName() {
		return StringDecoder.decode(new byte[]{}, "");
	}

	@Override
	public boolean onBackPressed() {
		PreferenceStore.putBoolean(getContext(), StringDecoder.decode(new byte[]{}, ""), true);
		// The flag is stored before the superclass handles back, so it is set whatever that call
		// returns.
		return super.onBackPressed();
	}

	@Override
	public boolean hasTitleBar() {
		return false;
	}
}
