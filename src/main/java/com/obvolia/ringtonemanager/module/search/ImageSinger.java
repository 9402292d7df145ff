/*
 * Floating singer heads: each ImageSinger is a centred circular image with a blurred copy over it.
 * It drifts from a random offset along a ray from the centre and removes itself from its parent
 * when done. startCreate keeps adding a new head to a container every few seconds from a list of
 * singers, and stopCreate halts that loop; both work on static fields shared by every container.
 * showImage must run after the head is added to a parent, because each ending path removes it
 * through getParent. Clicking a head opens SearchActivity for its singer.
 */
package com.obvolia.ringtonemanager.module.search;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.Singer;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.widget.blurdialogfragment.FastBlurHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Random;

public class ImageSinger extends FrameLayout {
    /**
     * The sharp image, added first so it sits under ivBlur.
     */
    private CircleImageView ivImage;
    /**
     * Blurred copy drawn above ivImage; fading its alpha reveals the sharp image underneath.
     */
    private ImageView ivBlur;
    private Singer singer;
    /**
     * Side length in pixels from the singer_head_size dimension; it also scales the random start
     * range.
     */
    private int headSize;

    /**
     * Builds a frame with no children, no singer and headSize 0. showImage relies on the fields
     * that only the two-argument constructor sets.
     */
    public ImageSinger(Context context) {
        super(context);
    }

    public ImageSinger(Context context, final Singer singer) {
        super(context);

        ivImage = new CircleImageView(context);
        // A 1dp white ring around the sharp image.
        ivImage.setBorderWidth(CommonUtil.dp2px(context, 1));
        ivImage.setBorderColorResource(R.color.white);
        ivBlur = new CircleImageView(context);
        addView(ivImage);
        addView(ivBlur);

        headSize = context.getResources().getDimensionPixelSize(R.dimen.singer_head_size);
        // headSize is used as both width and height, centred in the parent.
        setLayoutParams(new LayoutParams(headSize, headSize, Gravity.CENTER));

        this.singer = singer;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.startActivity(getContext(), singer);
            }
        });
    }

    private int getRandomStartPosation() {
        // Range is [-2s, 2s-1]; with s = 100 that is -200..199. 0 is bumped to 1 so showImage
        // always has a direction and never divides by zero.
        int start = new Random().nextInt(headSize * 4) - headSize * 2;
        if (start == 0) {
            start = 1;
        }
        return start;
    }

    /**
     * Random duration from 10000 to 39999 ms.
     */
    private int getRandomTime() {
        int time = new Random().nextInt(30000) + 10000;
        return time;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Picks a start offset, then an end on the ray from the centre through that start, pushed to
     * the maximum along the larger axis. With maxX 300, startX 50 and startY -20: |50| > |20|, so
     * endX = 300 and endY = 300 * -20 / 50 = -120. Integer division truncates.
     */
    public void showImage() {
        final int startX = getRandomStartPosation();
        final int startY = getRandomStartPosation();

        int maxX = getResources().getDimensionPixelSize(R.dimen.singer_head_translationX);
        int maxY = getResources().getDimensionPixelSize(R.dimen.singer_head_translationY);
        int tempX, tempY;
        // A tie goes to the Y branch, where startY is never 0.
        if (Math.abs(startX) > Math.abs(startY)) {
            if (startX > 0) {
                tempX = maxX;
            } else {
                tempX = -maxX;
            }
            tempY = tempX * startY / startX;
        } else {
            if (startY > 0) {
                tempY = maxY;
            } else {
                tempY = -maxY;
            }
            tempX = tempY * startX / startY;
        }
        final int endX = tempX;
        final int endY = tempY;

        // All animation waits for the image; a failed, cancelled or null load drops the head at
        // once.
        ImageLoader.getInstance().displayImage(singer.singerSmallUrl, ivImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ((ViewGroup) getParent()).removeView(ImageSinger.this);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    ((ViewGroup) getParent()).removeView(ImageSinger.this);
                } else {
                    Matrix matrix = new Matrix();
                    // The blur runs on a copy scaled to one fifth of each side, so a 200×200 image
                    // is blurred at 40×40.
                    matrix.postScale(0.2f, 0.2f);
                    Bitmap resizedBitmap = Bitmap.createBitmap(loadedImage, 0, 0,
                            loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
                    try {
                        resizedBitmap = FastBlurHelper.doBlur(resizedBitmap, CommonUtil.dp2px(getContext(), 1), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ivBlur.setImageBitmap(resizedBitmap);
                    // Timeline from load: the blur fades over 10 s and the head fades in over 5 s.
                    // It grows from 0.3 to full size over 8 s, fades out from 17 s to 20 s, and
                    // drifts for 25 s. Both alpha animators on this view target the same property
                    // but never overlap in time.
                    ObjectAnimator.ofFloat(ivBlur, "alpha", 1f, 0f).setDuration(10000).start();

                    ObjectAnimator.ofFloat(ImageSinger.this, "alpha", 0f, 1f).setDuration(5000).start();

                    ObjectAnimator oaA = ObjectAnimator.ofFloat(ImageSinger.this, "alpha", 1f, 0f).setDuration(3000);
                    oaA.setStartDelay(17000);
                    oaA.start();

                    ObjectAnimator.ofFloat(ImageSinger.this, "scaleX", 0.3f, 1f).setDuration(8000).start();
                    ObjectAnimator.ofFloat(ImageSinger.this, "scaleY", 0.3f, 1f).setDuration(8000).start();

                    ObjectAnimator oaX = ObjectAnimator.ofFloat(ImageSinger.this, "translationX", startX, endX).setDuration(25000);
                    oaX.setInterpolator(new AccelerateInterpolator());
                    oaX.start();

                    // Removal hangs on the Y drift alone; X has the same duration, so both finish
                    // together.
                    ObjectAnimator oaY = ObjectAnimator.ofFloat(ImageSinger.this, "translationY", startY, endY).setDuration(25000);
                    oaY.setInterpolator(new AccelerateInterpolator());
                    oaY.start();
                    oaY.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ((ViewGroup) getParent()).removeView(ImageSinger.this);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                ((ViewGroup) getParent()).removeView(ImageSinger.this);
            }
        });
    }

    /**
     * Next singer position for startCreate; -1 marks the loop as stopped.
     */
    private static int index = 0;

    /**
     * The runnable that adds the heads, so that stopCreate can take it off vg.
     */
    private static Runnable creator;

    /**
     * After 1 s, adds one head every 3 s, cycling through singers from the first. Each head goes
     * in at child index 0, behind views already in vg. An empty list makes get(0) throw.
     */
    public static void startCreate(final ViewGroup vg, final List<Singer> singers) {
        index = 0;
        vg.postDelayed(creator = new Runnable() {
            @Override
            public void run() {
                // Once index is -1 the runnable returns without rescheduling, ending the loop.
                if (index != -1) {
                    final ImageSinger imageSinger = new ImageSinger(vg.getContext(), singers.get(index++));
                    vg.addView(imageSinger, 0);
                    imageSinger.showImage();

                    // Wraps after the last singer: with 3 singers the order is 0, 1, 2, 0, and so
                    // on.
                    if (index == singers.size()) {
                        index = 0;
                    }
                    vg.postDelayed(this, 3000);
                }
            }
        }, 1000);
    }

    /**
     * Sets the flag and takes the pending runnable off vg, so a later startCreate starts anew.
     */
    public static void stopCreate(final ViewGroup vg) {
        index = -1;
        vg.removeCallbacks(creator);
    }
}
