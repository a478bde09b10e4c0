/*
 * Shows the detail screen for one game. The game id arrives as the "game_id" intent extra, and
 * once the views are found, a GameRequest is sent with an image size derived from the screen.
 * GameLoadCallback receives this activity, and showGame fills the title, text, screenshot strip
 * and platform buttons. The loaded Game is saved with the instance state, so a recreated screen
 * shows it again without a new request.
 */
package com.telbevio.sdk.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.GameLoadCallback;
import com.telbevio.sdk.Game;
import com.telbevio.sdk.GameRequest;
import com.telbevio.sdk.ImageSize;
import com.telbevio.sdk.Platform;
import com.telbevio.sdk.PlatformClickListener;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.ui.PendingImageView;

public class SingleGameActivity extends AbstractActivity {

	/**
	 * Gap in dp placed to the right of and below each screenshot; showGame scales it to pixels by
	 * the screen density.
	 */
	private static final int MARGIN = 20;
	
	/**
	 * -1 means no game was requested, and onPostInit then sends no request.
	 */
	private int gameId = -1;
	private Game game;
	private PendingImageView image;
	private LinearLayout screenshotLayout;
	private TextView title;
	private TextView version;
	private TextView developer;
	private TextView description;
	private LinearLayout platformsLayout;
	
	private int imageSize;
	private int imageHeight;

	@Override
	protected final int getLayoutResId() {
		return ResourceHelper.getResourceId(this, "layout", "single_game");
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) { // NO_UCD | used by Android
		super.onSaveInstanceState(outState);
		outState.putInt("game_id", gameId);
		// Saving the whole Game lets onPostInit show it directly after recreation instead of
		// sending another GameRequest.
		outState.putSerializable("game", game);
	}

	@Override
	protected final void restoreState(final Bundle bundle) {
		gameId = bundle.getInt("game_id");
		game = (Game) bundle.getSerializable("game");
	}

	@Override
	protected final void initViews() {
		super.initViews();

		gameId = getIntent().getIntExtra("game_id", -1);
	}

	@Override
	protected final void initTopMenu() {
		super.initTopMenu();

		image = (PendingImageView) findViewById(ResourceHelper.getViewId(this, "singleGameImage"));
		screenshotLayout = (LinearLayout) findViewById(ResourceHelper.getViewId(this, "singleGameScreenshotLayout"));
		title = (TextView) findViewById(ResourceHelper.getViewId(this, "singleGameTitle"));
		version = (TextView) findViewById(ResourceHelper.getViewId(this, "singleGameVersion"));
		developer = (TextView) findViewById(ResourceHelper.getViewId(this, "singleGameDev"));
		description = (TextView) findViewById(ResourceHelper.getViewId(this, "singleGameText"));
		platformsLayout = (LinearLayout) findViewById(ResourceHelper.getViewId(this, "singleGamePlatforms"));

		// image size is capped at 450 px, height is about two thirds of the width
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: a 1080 by 1920 screen gives min 1080, capped to 450, and imageHeight (int)(450
		// * 0.67) = 301; a 320 by 480 screen gives 320 and 214.
		imageSize = Math.min(450, Math.min(metrics.heightPixels, metrics.widthPixels));
		imageHeight = (int) (imageSize * 0.67F);
	}

	@Override
	protected final void onPostInit() {
		// A restored game takes priority over the id, so no request is made once a game is held.
		if(game != null) {
			showGame(game);
		} else if(gameId != -1) {
			final GameRequest request = new GameRequest(gameId);
			request.setImageSize(new ImageSize(imageSize, imageHeight));
            request.setCallback(new GameLoadCallback(this));
			RequestManager.getInstance().execute(request);
		}
	}

	public final void showGame(final Game game) {
		this.game = game;

		image.setImgUrl(game.getImageUrl());
		title.setText(game.getTitle());
		version.setText(game.getVersion());
		developer.setText(game.getDeveloper().displayName);
		description.setText(game.getDescription());

		for(final String screenshot : game.getScreenshots()) {
            final PendingImageView screenshotView = new PendingImageView(this, screenshot);
            screenshotLayout.addView(screenshotView);
            // The params are copied after addView because LinearLayout gives a child without
            // params default ones there, so getLayoutParams is not null. Example: a density of 2.0
            // turns the 20 dp margin into 40 px.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenshotView.getLayoutParams());
            final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
            params.setMargins(0, 0, Math.round(MARGIN * scale), Math.round(MARGIN * scale));
            screenshotView.setLayoutParams(params);
		}

		final LayoutInflater platformInflater = InflaterFactory.getInflater(this);

		for(final Platform platform : game.getPlatforms()) {
			// Inflating with the parent but attachToRoot false gives the button LinearLayout
			// params from the layout file, while it is still added by hand below.
			final PendingImageView platformView = (PendingImageView) platformInflater.inflate(
					ResourceHelper.getResourceId(this, "layout", "platform_button"), platformsLayout, false
			);
			platformView.setImgUrl(platform.getImageUrl());
			platformView.setTag(platform.getName());
			platformView.setOnClickListener(new PlatformClickListener(this));
			platformsLayout.addView(platformView);
		}

		platformsLayout.invalidate();
	}

}
