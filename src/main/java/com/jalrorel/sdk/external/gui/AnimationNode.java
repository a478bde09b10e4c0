/*
 * Tracks a current frame index for an animation held by the image manager, fetched by index each
 * time it is needed, along with a play flag. The frame count is cached at construction, and
 * stepping past the last frame wraps back to 0.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

class AnimationNode {
    private ImageManager imageManager;
    private boolean bPlay;
    private int iFramesCount = 0;
    private int iCurrentFrame = 0;
    private int iAnimationIndex;

    public AnimationNode(ImageManager imageManager, int iAnimationIndex, boolean bPlay) {
        this.imageManager = imageManager;
        this.iAnimationIndex = iAnimationIndex;
        this.bPlay = bPlay;

        // The frame count is read once, so later changes to the animation at this index are not
        // reflected.
        iFramesCount = getAnimation().getFramesCount();
        setCurrentFrame(0);
    }

    public boolean isHorizontalResizeable() {
        return false;
    }

    public boolean isVerticalResizeable() {
        return false;
    }

    public Animation getAnimation() {
        return imageManager.getAnimation(iAnimationIndex);
    }

    /**
     * Any out-of-range index becomes 0, so with 3 frames nextFrame moves 2 to 0, and -1 also gives
     * 0.
     */
    public void setCurrentFrame(int index) {
        if (index < 0 || index >= iFramesCount)
            index = 0;

        iCurrentFrame = index;
    }

    public int getCurrentFrame() {
        return iCurrentFrame;
    }

    public int nextFrame() {
        setCurrentFrame(iCurrentFrame+1);
        return iCurrentFrame;
    }

    public void onRender(RenderContext renderContext) {
    }

    public void setPlay(boolean bPlay) {
        this.bPlay = bPlay;
    }

    public boolean isPlay() {
        return bPlay;
    }
}
