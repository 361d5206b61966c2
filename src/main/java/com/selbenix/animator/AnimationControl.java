/*
 * Static factories that build and configure view animations without starting them: two scale
 * animations, a repeating fade-and-grow set, and an endless spinning rotator. Callers attach each
 * result to a view and start it themselves.
 */
package com.selbenix.animator;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimationControl {

    // 由大变小，反复缩放
    public static ScaleAnimation stratAnimation(){
        // Shrinks to half size about the view's centre; with repeat count 7 and REVERSE it plays 8
        // one-second passes, alternating shrink and grow, about 8 s in all, ending back at full
        // size.
        ScaleAnimation mAnimation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setDuration(1*1000);
        mAnimation.setRepeatCount(7);
        mAnimation.setFillAfter(false);
        //设置反复模式
        mAnimation.setRepeatMode(Animation.REVERSE);
        return mAnimation;
    }

    public static ScaleAnimation scaletAnimation(){
            // 设置放大动画
        ScaleAnimation mAnimation = new
                ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,// 传入x轴起始值和结束值，y轴起始值和结束值
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 以自身中心为缩放点
        // Grows from 30% to full size about the centre in one second, once; with fillAfter false
        // the view keeps no transformation afterwards.
        mAnimation.setDuration(1*1000);//1s
        mAnimation.setRepeatCount(0);
        mAnimation.setFillAfter(false);
        return mAnimation;
    }

    /**
     * 开始配置Wi-Fi动画
     * 波浪效果
     *
     * @return 波浪效果 AnimationSet
     */
    public static AnimationSet stratAnimation_configWifi()
    {
        //创建一个渐隐动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        // Fades from opaque to invisible over 2 s, forever; paired below with a 2 s grow to 1.5x
        // so both stay in step as a ripple.
        alphaAnimation.setDuration(2*1000);
        //无限循环
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        //播放完保持最后状态
        alphaAnimation.setFillAfter(true);
        //创建一个缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(1,1.5f,1,1.5f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setDuration(2*1000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setFillAfter(true);
        // false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        return animationSet;
    }
    // 旋转动画 ----loading
    public static ObjectAnimator startViewRoateAnimator(View view) {
        // Each cycle turns three full rotations, 1080 degrees, in 750 ms, so 250 ms per turn at
        // constant speed, repeating until the caller cancels it.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f*3);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);//动画重复次数，这里-1代表无限
        rotation.setInterpolator(new LinearInterpolator());//匀速变化
        rotation.setDuration(250*3);
        return  rotation;
    }
}
