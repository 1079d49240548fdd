package biz.obralin.toonrunner;

/**
 * The animation attributes of a MapAnimator element of a zone map file, as read by ZoneLayout;
 * null where the element does not give the attribute.
 */
class ZoneLayoutMapAnimatorAttributes {
    /**
     * '|'-separated lists, in the form MapAnimator.loadFrames and setFramesDurations take.
     */
    String frames;
    String framesDurations;
    String framesReversable;
    String delayFramesAfterTranslation;
    String minFrameTime;
    String maxFrameTime;
    String translateX;
    String translateY;
    /**
     * Fractions of the parent's size; see MapAnimator.updateBounds.
     */
    String translateXRelativeParent;
    String translateYRelativeParent;
    String translateDuration;
    String translateStartDelay;
    String translationReversable;
    String rotationFromDegrees;
    String rotationToDegrees;
    String rotationPivotX;
    String rotationPivotY;
    String rotationDuration;
    String rotationReversable;
    String isPlayerMarker;
}
