/*
 * Places and animates player and friend markers over a level map for two kinds of host: an episode
 * activity, whose markers live in a zone's image layout, and any other host, whose markers sit in
 * a RelativeLayout map parent. refresh rebuilds up to three player markers from native progress
 * data, then adds a friend marker for each level button that has friend progress.
 * animatePlayerToCurrentLevel slides the markers from the stored previous level's button to the
 * current one. Positions are computed in image coordinates from the level buttons and written into
 * whichever layout params a marker carries. The sign of a view's integer tag separates player
 * markers (negative) from friend markers (positive), and the offset, slide and blink logic branch
 * on it. Follow-up animation steps are posted to a main-looper handler, and release drops the
 * markers, the step map and the map interface, so pending steps do nothing.
 */
package biz.obralin.toonrunner;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bunny.ui.MyEpisodeActivity;
import com.bunnydash.looneytoonesdash202.R;
import com.manuelpeinado.imagelayout.ImageLayoutParams;
import com.squareup.picasso.Picasso;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanButton;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.ScreenUtils;
import com.meldelix.alravan.managers.ConnectionManager;
import com.meldelix.alravan.managers.AlravanConfigManager;
import com.meldelix.alravan.map.MapMarkerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapMarkerController {
    private static final String TAG = MapMarkerController.class.getSimpleName();

    // The map's associated with this map controller
    MapMarkerInterface mapInterface;
    /**
     * Level the primary marker was last animated to. It starts at 0, which animatePlayerToLevel
     * treats as having no previous button, so the first animation starts from the off-screen
     * fallback point.
     */
    private int previousLevel;
    /**
     * Primary marker for the last accessible level; the animate methods do nothing while it is
     * null. The secondary and tertiary markers below are created only when the unlock experiment
     * is on and their zone reports a non-zero level.
     */
    private MapPlayerMarker playerMarker;
    private MapPlayerMarker secondaryPlayerMarker;
    private MapPlayerMarker tertiaryPlayerMarker;
    /**
     * Friend marker views added to the map parent layout, kept here so clearFriendMarkers can
     * detach them later.
     */
    private List<View> friendMarkers = new ArrayList<View>();
    /**
     * Bound to the main looper, so the wobble and pulse steps posted from animation callbacks run
     * on the UI thread.
     */
    Handler handler;
    /**
     * Shared by every blink: startLevelBlink resets it to 0, so two blinks running at once read
     * and advance the same count.
     */
    int blinkCount;
    /**
     * Current wobble step for each marker view. A posted step runs only while its marker is still
     * a key, so removing the key, or clearing the map in release, ends the chain.
     */
    final HashMap<View, Integer> animationSteps = new HashMap<View, Integer>();

    public MapMarkerController(MapMarkerInterface mapActivity) {
        mapInterface = mapActivity;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Inflates a friend marker that shows the first friend's picture and name. Tag 1 (positive)
     * marks it as a friend for computeMarkerOffset and animateMarkerMove. The array must hold at
     * least one item; extra items only change the back layer and the click target.
     */
    private View createFriendMarker(final FriendItem friendItems[]) {
        View friendMapPic = LayoutInflater.from(mapInterface.getActivity()).inflate(R.layout.friends_map_pic, null);

        friendMapPic.setTag(1);
        final ImageView imageView = (ImageView)friendMapPic.findViewById(R.id.friends_map_image);
        // TextUtils.isEmpty is true for both null and "", and either case falls back to the
        // bundled default drawable.
        if (TextUtils.isEmpty(friendItems[0].imageUri)) {
            Picasso.with(mapInterface.getActivity())
                    .load(R.drawable.inbox_pepe)
                    .into(imageView);
        } else {
            Picasso.with(mapInterface.getActivity())
                    .load(friendItems[0].imageUri)
                    .into(imageView);
        }
        TextView mapTextName = (TextView)friendMapPic.findViewById(R.id.friends_map_name);
        mapTextName.setText(friendItems[0].friendName);

        // The second back layer stays visible only for two or more friends, so a single friend
        // shows one background layer.
        if (friendItems.length <= 1) {
            View visibleBack = friendMapPic.findViewById(R.id.friends_map_behindbackground2);
            visibleBack.setVisibility(View.INVISIBLE);
        }

        friendMapPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection check comes first, so no friend popup opens while offline. One
                // friend opens the help popup for that friend; more open the picker with the whole
                // array.
                if (!ConnectionManager.isConnected()) {
                    Popup.showPopup(NoNetworkPopup.newInstance(), "fragment_no_network", mapInterface.getActivity());
                } else if (friendItems.length <= 1) {
                    mapInterface.showHelpAFriendPopup(friendItems[0]);
                } else {
                    mapInterface.showFriendPickViewPopup(friendItems);
                }
            }
        });

        return friendMapPic;

    }

    /**
     * Shakes a marker sideways in five linear pixel segments chained through one listener. Trace:
     * after a 500 ms delay it moves 0 to -2.5 over 250 ms, then -2.5 to 5 (200 ms), 5 to -3.75
     * (150 ms), -3.75 to 2.5 (100 ms) and 2.5 to -1.25 (100 ms). That is 800 ms of motion, after
     * which tryAutopop is called.
     */
    private void startWobbleAnimation(final View marker) {
        int intervals[] = new int[] {
                250, 200, 150, 100, 100
        };
        final float offsets[] = new float[] {
                -2.5f, 5.0f, -3.75f, 2.5f, -1.25f
        };
        // Seeding step 0 registers the marker; the posted runnable ignores any marker that is
        // missing from the map.
        animationSteps.put(marker, 0);
        TranslateAnimation animation = new TranslateAnimation(0, offsets[0], 0, 0);
        animation.setDuration(intervals[0]);
        animation.setStartOffset(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (handler != null) {
                    // Each segment reuses this listener, so every end drives the next segment.
                    // Posting defers the next start until the current end callback has returned.
                    final Animation.AnimationListener listener = this;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (animationSteps != null && marker != null && animationSteps.containsKey(marker)) {
                                int step = animationSteps.get(marker);
                                step++;
                                // After the fifth segment ends, step becomes 5, which equals
                                // intervals.length, so the chain stops and the entry is removed.
                                if (step >= intervals.length) {
                                    animationSteps.remove(marker);
                                    mapInterface.tryAutopop();
                                } else {
                                    animationSteps.put(marker, step);
                                    // Each segment starts where the previous one ended,
                                    // offsets[step - 1], so the motion has no jumps between steps.
                                    TranslateAnimation wobble = new TranslateAnimation(offsets[step - 1], offsets[step],
                                            0, 0);
                                    wobble.setDuration(intervals[step]);
                                    wobble.setInterpolator(new LinearInterpolator());
                                    wobble.setAnimationListener(listener);
                                    marker.startAnimation(wobble);
                                }
                            }
                        }
                    });
                }
            }
        });
        marker.startAnimation(animation);
    }

    /**
     * Writes the computed point into whichever layout-params type the marker has. ImageLayoutParams params take
     * image coordinates directly; RelativeLayout params get a converted screen position.
     */
    private void setMarkerPosition(View marker, View button) {
        Point point = computeMarkerPosition(marker, button);

        Log.v(TAG, "Set Marker Position: " + point.toString());

        ViewGroup.LayoutParams layoutParams = marker.getLayoutParams();
        if (layoutParams instanceof ImageLayoutParams) {
            ((ImageLayoutParams)layoutParams).offsetX = point.x;
            ((ImageLayoutParams)layoutParams).offsetY = point.y;
        } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
            // RelativeLayout params take screen coordinates, so the image point is converted
            // before any margins are set.
            Point convertedPosition = mapInterface.getScreenPositionFromImagePosition(point);

            // Episode host: the marker is aligned to the map's top, and subtracting the
            // friend-icon width and height puts its right and bottom edges on the point. For
            // example, point (300, 500) with a 60x80 icon gives leftMargin 240 and topMargin 420.
            // These friend-icon dimensions are used for every marker placed here.
            if (mapInterface.getActivity() instanceof MyEpisodeActivity) {
                int markerWidth = mapInterface.getActivity().getResources()
                        .getDimensionPixelSize(R.dimen.map_friend_icon_width);
                int markerHeight = mapInterface.getActivity().getResources()
                        .getDimensionPixelSize(R.dimen.map_friend_icon_height);

                ((RelativeLayout.LayoutParams)layoutParams).addRule(RelativeLayout.ALIGN_TOP, R.id.theMapProper);

                ((RelativeLayout.LayoutParams)layoutParams).leftMargin = convertedPosition.x - markerWidth;
                ((RelativeLayout.LayoutParams)layoutParams).topMargin =
                        convertedPosition.y - markerHeight;
            } else {
                ((RelativeLayout.LayoutParams)layoutParams).addRule(RelativeLayout.ALIGN_BOTTOM, R.id.theMapProper);
                ((RelativeLayout.LayoutParams)layoutParams).leftMargin = convertedPosition.x;
                ((RelativeLayout.LayoutParams)layoutParams).bottomMargin = convertedPosition.y;
            }
        }

        // Reassigning the params requests a new layout, so the changed offsets or margins take
        // effect.
        marker.setLayoutParams(layoutParams);
    }

    /**
     * Makes a marker that already sits at currentMarkerButton's position appear to slide there
     * from previousMarkerButton's position. Equal endpoints wobble instead; placeFriendMarker
     * passes the same button twice, so friend markers wobble. A null previous button yields the
     * off-screen point (half screen width, y -1000), so the marker slides in from there.
     */
    private void animateMarkerMove(View marker, View previousMarkerButton, View currentMarkerButton) {
        Point currentMarkerPoint = computeMarkerPosition(marker, previousMarkerButton);
        Point endMarkerPoint = computeMarkerPosition(marker, currentMarkerButton);
        if (currentMarkerPoint.x == endMarkerPoint.x && currentMarkerPoint.y == endMarkerPoint.y) {
            startWobbleAnimation(marker);
        } else {
            final View final_marker = marker;
            final Point final_currentMarkerPoint = currentMarkerPoint;
            final Point final_endMarkerPoint = endMarkerPoint;
            // The tag must be an Integer; both marker kinds get one before they reach this method
            // (-1 for players, 1 for friends).
            final int final_tag = (Integer)marker.getTag();
            // Only player markers blink the level button they land on.
            if (final_tag < 0 && currentMarkerButton != null) {
                startLevelBlink(currentMarkerButton);
            }
            // Clearing first cancels a running wobble or an earlier slide, so the two cannot
            // overlap.
            marker.clearAnimation();
            // The x term is current minus end, the y term is end minus current, and both run to 0,
            // so the view starts displaced and settles at its laid-out spot. For example, current
            // (100, 300) and end (160, 400) start at (-60, +100).
            TranslateAnimation animation =
                    new TranslateAnimation(currentMarkerPoint.x - endMarkerPoint.x, 0, endMarkerPoint.y
                            - currentMarkerPoint.y, 0);
            animation.setDuration(800);

            // Fill-after holds the final frame. Together with the 1000 ms start offset and 800 ms
            // duration, the slide finishes about 1.8 s after it starts.
            animation.setFillAfter(true);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setStartOffset(1000);

            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only a player marker reaching a level other than 101 or 102 builds the
                    // effect box below.
                    if (final_tag < 0) {
                        int lastAccessibleLevel = ToonInGameJNI.getLastAccessibleLevel();
                        if (lastAccessibleLevel != 101
                                && lastAccessibleLevel != 102) {
                            // Magic on the screen around the marker
                            if (mapInterface.getActivity() instanceof MyEpisodeActivity) {

                                Point convertedPoint = mapInterface.convertImageCoordinateToProper(final_endMarkerPoint);
                                // The margin is 5% of each coordinate itself, not of the marker
                                // size. Point (200, 400) gives x 190, y 210, k 380 and j 420,
                                // passed to MapMagic as 190, 380, 210, 420 with 2000.
                                int x = (int)(convertedPoint.x - (convertedPoint.x * 0.05));
                                int y = (int)(convertedPoint.x + (convertedPoint.x * 0.05));
                                int k = (int)(convertedPoint.y - (convertedPoint.y * 0.05));
                                int j = (int)(convertedPoint.y + (convertedPoint.y * 0.05));

                                MapMagic magic = new MapMagic(mapInterface, x, k, y, j, 2000);
                                magic.start();
                            } else {
                                RelativeLayout.LayoutParams layoutParams =
                                        (RelativeLayout.LayoutParams)final_marker.getLayoutParams();

                                // This branch builds its box from the start point, not the end
                                // point, plus the marker's layout width and height. Start (100,
                                // 300) with 80x120 params gives 100, 420, 180, 300.
                                int topLeft = final_currentMarkerPoint.x;
                                int topRight = final_currentMarkerPoint.y + layoutParams.height;

                                int bottomLeft = final_currentMarkerPoint.x + layoutParams.width;
                                int bottomRight = final_currentMarkerPoint.y;
                                MapMagic magic =
                                        new MapMagic(mapInterface, topLeft, topRight, bottomLeft, bottomRight, 2000);

                                magic.start();
                            }
                        }

                    }
                }
            });

            // Sets the pulse sequence as this slide's listener, so the slide's end starts the
            // pulse.
            setPulseListener(marker, animation);

            marker.invalidate();
            marker.startAnimation(animation);
        }
    }

    /**
     * Plays a four-step scale pulse on the marker after the slide, with a star flash on the first
     * step. Trace: 1.0 to 1.33 with no delay, 1.33 to 0.90 after 100 ms, 0.90 to 1.25, then 1.25
     * to 1.0 after 100 ms. Each step lasts 250 ms around the marker's centre, then cleanup runs.
     * step and flashView live in this anonymous listener, so each call keeps its own.
     */
    private void setPulseListener(final View marker, final TranslateAnimation moveAnimation) {
        final View final_marker = marker;
        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            ImageView flashView;
            final float scaleLevels[] = new float[] {
                    1.33f, .90f, 1.25f, 1.0f
            };
            final int offsets[] = new int[] {
                    0, 100, 0, 100
            };
            int step = 0;

            // Returns the scale the previous step ended at. At step 0 it returns the last level,
            // 1.0, so the first pulse grows from the marker's normal size.
            final float currentScale() {
                return this.step <= 0 ? scaleLevels[scaleLevels.length - 1] : scaleLevels[this.step - 1];
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (handler != null) {
                    final Animation.AnimationListener listener = this;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mapInterface != null) {
                                // step reaches 4 only after the fourth scale ends, and flashView
                                // was set at step 0, so it exists when cleanup runs.
                                if (step >= scaleLevels.length) {
                                    // Clean up
                                    flashView.setVisibility(View.GONE);
                                    mapInterface.getMapParentLayout().removeView(flashView);
                                    mapInterface.tryAutopop();
                                } else {
                                    float oldScale = currentScale();
                                    float newScale = scaleLevels[step];
                                    final ScaleAnimation scale =
                                            new ScaleAnimation(oldScale, newScale, oldScale, newScale,
                                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    scale.setDuration(250);
                                    scale.setStartOffset(offsets[step]);
                                    // Every scale reuses this listener, so each one's end posts
                                    // the following step.
                                    scale.setAnimationListener(listener);

                                    // First pulse, blow up the star!
                                    if (step == 0) {
                                        // Created only on the first pulse; later steps reuse the
                                        // same flashView until cleanup.
                                        flashView = new ImageView(marker.getContext());

                                        Picasso.with(mapInterface.getActivity())
                                                .load(R.drawable.star_flash)
                                                .into(flashView);

                                        // Episode host: the flash goes into the zone layout at the
                                        // marker's image offsets. Its side is 1.25 times the
                                        // marker's larger side, so an 80x120 marker gives 150.
                                        if (mapInterface.getActivity() instanceof MyEpisodeActivity) {
                                            mapInterface.getZoneLayout().addView(flashView);
                                            // This branch assumes both the marker and the new
                                            // flash view carry ImageLayoutParams params, from the zone layout.
                                            ImageLayoutParams targetLayout = (ImageLayoutParams)final_marker.getLayoutParams();
                                            ImageLayoutParams imageLayout = (ImageLayoutParams)flashView.getLayoutParams();
                                            int starSize =
                                                    (int)(Math.max(targetLayout.width, targetLayout.height) * 1.25f);
                                            imageLayout.offsetX = targetLayout.offsetX;
                                            imageLayout.offsetY = targetLayout.offsetY;
                                            imageLayout.width = starSize;
                                            imageLayout.height = starSize;
                                            flashView.setLayoutParams(imageLayout);
                                        } else {
                                            mapInterface.getMapParentLayout().addView(flashView);

                                            RelativeLayout.LayoutParams targetLayout =
                                                    (RelativeLayout.LayoutParams)final_marker.getLayoutParams();
                                            RelativeLayout.LayoutParams imageLayout =
                                                    (RelativeLayout.LayoutParams)flashView.getLayoutParams();
                                            // Other host: the star is centred on the marker
                                            // through its margins. An 80x120 marker at leftMargin
                                            // 200 and bottomMargin 50 gives a 150 star at
                                            // leftMargin 200+40-75=165 and bottomMargin
                                            // 50+60-75=35.
                                            int starSize =
                                                    (int)(Math.max(targetLayout.width, targetLayout.height) * 1.25f);
                                            imageLayout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.theMapProper);
                                            imageLayout.width = starSize;
                                            imageLayout.height = starSize;
                                            imageLayout.leftMargin =
                                                    (int)(targetLayout.leftMargin + (targetLayout.width * 0.5f) - (starSize * .5f));
                                            imageLayout.bottomMargin = (int)(targetLayout.bottomMargin + (targetLayout.height * 0.5f) - (starSize * .5f));
                                            flashView.setLayoutParams(imageLayout);
                                        }

                                        // Raising the marker after the flash is added keeps the
                                        // star drawn behind it.
                                        final_marker.bringToFront();

                                        // Fades in over 600 ms, then reverses out over 600 ms.
                                        // Fill-after holds the final alpha of 0 until cleanup
                                        // runs.
                                        AlphaAnimation fadeInOut = new AlphaAnimation(0.0f, 1.0f);
                                        fadeInOut.setDuration(600);
                                        fadeInOut.setRepeatCount(1);
                                        fadeInOut.setRepeatMode(Animation.REVERSE);
                                        fadeInOut.setFillAfter(true);
                                        flashView.startAnimation(fadeInOut);
                                    }

                                    // Advancing before the scale starts lets its end callback read
                                    // the next level and currentScale the one just reached.
                                    step += 1;
                                    final_marker.startAnimation(scale);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Tags the marker as a player marker and attaches it to its zone's layout (episode activity,
     * when that zone is the one shown) or to the map parent, then sizes it when its level button
     * exists.
     */
    private void createPlayerMarker(MapPlayerMarker marker, int lastAccessibleLevel) {
        Log.v(TAG, "Create Player Marker For Level: " + lastAccessibleLevel);

        marker.setTag(-1);// negative tag marks a player marker
        // The zone comes from the marker's level, not from the zone currently shown.
        int zoneId = ToonInGameJNI.getLevelZoneId(lastAccessibleLevel);
        ZoneLayout zoneImageLayout = mapInterface.getZoneImageLayout(zoneId);
        marker.setZoneLayout(zoneImageLayout);

        if (mapInterface.getActivity() instanceof MyEpisodeActivity) {
            if (zoneImageLayout != null) {
                zoneImageLayout.addView(marker);
            }
        } else {
            mapInterface.getMapParentLayout().addView(marker);
        }
        // Sizing reads the level button's ImageLayoutParams; without a button the marker keeps its
        // inflated size.
        View levelButton = mapInterface.getLevelButtonForLevel(lastAccessibleLevel);
        if (levelButton != null) {
            scalePlayerMarker(marker, levelButton);
        }
    }

    /**
     * Stops, detaches and releases each player marker. A marker of a zone that the episode
     * activity does not show has no parent.
     */
    public void removePlayerMarkers() {
        if (this.playerMarker != null) {
            // Animations are stopped before detaching. The field is then nulled, so the animate
            // methods skip until refresh creates new markers.
            this.playerMarker.stopAnimations();
            ViewGroup currentParent = (ViewGroup)this.playerMarker.getParent();
            if (currentParent != null) {
                currentParent.removeView(this.playerMarker);
            }
            this.playerMarker.release();
            this.playerMarker = null;
        }
        if (this.secondaryPlayerMarker != null) {
            this.secondaryPlayerMarker.stopAnimations();
            ViewGroup currentParent = (ViewGroup)this.secondaryPlayerMarker.getParent();
            if (currentParent != null) {
                currentParent.removeView(this.secondaryPlayerMarker);
            }
            this.secondaryPlayerMarker.release();
            this.secondaryPlayerMarker = null;
        }
        if (this.tertiaryPlayerMarker != null) {
            this.tertiaryPlayerMarker.stopAnimations();
            ViewGroup currentParent = (ViewGroup)this.tertiaryPlayerMarker.getParent();
            if (currentParent != null) {
                currentParent.removeView(this.tertiaryPlayerMarker);
            }
            this.tertiaryPlayerMarker.release();
            this.tertiaryPlayerMarker = null;
        }
    }

    /**
     * Sizes a player marker from its level button's width, scaled by device density group: 0 gives
     * 1.0, 1 gives 1.75, 2 gives 0.6, and any other group keeps 0.6. Height is 1.5 times the
     * width. A 60 px button in group 1 gives width 105 and height 157. The guard checks the
     * primary field, which createPlayerMarkers sets before each createPlayerMarker call.
     */
    private void scalePlayerMarker(MapPlayerMarker marker, View levelButton) {
        if (this.playerMarker == null) {
            Log.v(TAG, "Skipping Scale Player Marker");
        } else {
            float scale = .6f;
            switch (AlravanConfigManager.getDeviceDensityGroup()) {
                case 0:
                    scale = 1.00f;
                    break;
                case 1:
                    scale = 1.75f;
                    break;
                case 2:
                    scale = .6f;
                    break;
            }
            Log.v(TAG, "Scale Player Marker: " + scale);
            ViewGroup.LayoutParams layoutParams = marker.getLayoutParams();
            ImageLayoutParams levelLayout = (ImageLayoutParams)levelButton.getLayoutParams();
            layoutParams.width = (int)(levelLayout.getWidth() * scale);
            layoutParams.height = (int)(1.5f * layoutParams.width);

            marker.setLayoutParams(layoutParams);
        }
    }

    /**
     * For each level button whose tag is set, reads the tag as a numeric String level id and adds
     * one friend marker when a friend is on that level and no shindig objective is active there. A
     * null layout adds nothing. Each marker gets a one-element array, so its click opens the help
     * popup.
     */
    private void addFriendMarkers(ZoneLayout imageLayout, HashMap<Integer, FriendItem> friendMapProgress) {
        if (imageLayout != null) {
            int numLevels = imageLayout.getNumLevels();
            for (int i = 0; i < numLevels; i++) {
                View levelButton = imageLayout.getLevelButtonView(i);
                if (levelButton.getTag() != null) {
                    int levelId = Integer.parseInt((String)levelButton.getTag());
                    FriendItem friendItems = friendMapProgress.get(levelId);

                    // do not show map magnet if friend is not on map or if shindig is active
                    if (friendItems != null
                            && ToonInGameJNI.getShindigActiveObjectiveForLevel(levelId).length() <= 0) {
                        placeFriendMarker(new FriendItem[] {
                                friendItems
                        }, levelButton);
                    }
                }

            }

        }
    }

    private void placeFriendMarker(FriendItem friendItems[], View levelButton) {
        // The marker is attached before it is positioned, because setMarkerPosition reads and
        // rewrites the layout params it receives from the parent.
        View friendMapPic = createFriendMarker(friendItems);
        mapInterface.getMapParentLayout().addView(friendMapPic, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        friendMarkers.add(friendMapPic);

        setMarkerPosition(friendMapPic, levelButton);
        // The same button is passed as both start and end, so the points match and the marker
        // wobbles in place.
        animateMarkerMove(friendMapPic, levelButton, levelButton);
    }

    /**
     * Episode host: the button's image point is raised by a third of the marker's height, so point
     * (400, 900) with height 90 gives (400, 870). Otherwise the offset from computeMarkerOffset is
     * subtracted.
     */
    private Point computeMarkerPosition(View marker, View button) {
        Point markerPoint = null;
        if (button != null && marker != null) {
            Point converted = mapInterface.getImageLayoutPositionForView(button);

            if (mapInterface.getActivity() instanceof MyEpisodeActivity) {
                ViewGroup.LayoutParams markerLayout = marker.getLayoutParams();
                markerPoint = new Point(converted.x, converted.y - (markerLayout.height / 3));
            } else {
                Point offset = computeMarkerOffset(marker, button);
                markerPoint = new Point(converted.x - offset.x, converted.y - offset.y);
            }
        } else {
            // No button: place the marker horizontally centered, far off screen
            markerPoint = new Point(ScreenUtils.getScreenWidth(mapInterface.getActivity()) / 2, -1000);
        }
        return markerPoint;
    }

    /**
     * Swaps the level button's background every 125 ms: even counts show the active drawable and
     * odd counts the inactive one, with red variants on long-run levels. Counts 0 to 8 make nine
     * swaps; at count 9 it sets the active drawable and stops, after about 1.25 s. It stops early
     * once mapInterface is null. The button must be an AlravanButton whose tag is a numeric
     * String.
     */
    private void startLevelBlink(View button) {
        final int parseInt = Integer.parseInt((String)button.getTag());
        blinkCount = 0;
        final AlravanButton alravanButton = (AlravanButton)button;
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mapInterface != null) {
                    if (blinkCount > 8) {
                        if (ToonInGameJNI.isLongRunLevel(parseInt)) {
                            alravanButton.setBackgroundResource(R.drawable.levelnode_active_red);
                        } else {
                            alravanButton.setBackgroundResource(R.drawable.levelnode_active);
                        }
                    } else {
                        int levelRes;
                        if (blinkCount % 2 == 0) {
                            levelRes =
                                    ToonInGameJNI.isLongRunLevel(parseInt) ? R.drawable.levelnode_active_red
                                            : R.drawable.levelnode_active;
                        } else {
                            levelRes =
                                    ToonInGameJNI.isLongRunLevel(parseInt) ? R.drawable.levelnode_deactive_red
                                            : R.drawable.levelnode_deactive;
                        }
                        alravanButton.setBackgroundResource(levelRes);
                        blinkCount++;
                        alravanButton.postDelayed(this, 125);
                    }
                }
            }
        }, 125);

    }

    /**
     * Gives the amount subtracted from the button's image point. For a friend marker with a
     * 50-wide background and a 60-tall button, the offset is (90, -60), so the marker sits at
     * (bx-90, by+60). For a player marker 80 wide with a 60-tall button, the offset is (40, -6).
     */
    private Point computeMarkerOffset(View marker, View button) {

        int currentTag = (Integer)marker.getTag();
        View background = getMarkerBackground(marker);

        ViewGroup.LayoutParams markerLayout = background.getLayoutParams();

        ImageLayoutParams buttonLayout = (ImageLayoutParams)button.getLayoutParams();

        int xOffset = (int)(markerLayout.width * 1.8f);

        int yOffset = (int)(-buttonLayout.height * 1.00f);

        if (currentTag < 0) {
            xOffset = (int)(markerLayout.width * 0.5f);
            yOffset = (int)(-buttonLayout.getHeight() * 0.1f);
        }

        return new Point(xOffset, yOffset);
    }

    /**
     * Rebuilds player markers from native progress. If the last accessible level has no button,
     * the primary field is left null, so the animate methods skip. Otherwise old markers are
     * removed first so none are duplicated. A zone level of 0 means no extra marker; an extra
     * marker whose level has no button is created and attached but not positioned.
     */
    private void createPlayerMarkers() {
        int lastAccessibleLevel = ToonInGameJNI.getLastAccessibleLevel();

        View button = (mapInterface != null) ? mapInterface.getLevelButtonForLevel(lastAccessibleLevel) : null;
        if (button == null) {
            // Could not find the level button for this level; odd
            Log.w("ToonMap",
                    "Couldn't find map button with same Id as firstIncompleteLevel.  Check layout Tags.");
            this.playerMarker = null;
        } else {
            // Remove any other player marker
            removePlayerMarkers();
            this.playerMarker = new MapPlayerMarker(mapInterface.getActivity());
            createPlayerMarker(this.playerMarker, lastAccessibleLevel);
            setMarkerPosition(this.playerMarker, button);

            // Only display the secondary and tertiary markers when they are enabled
            if (AlravanJNI.isUserInUnlockEpisodesOnInstallExperiment()) {
                // Create the secondary player marker
                int groupedFicLevel2 = AlravanJNI.getFirstIncompleteLevelInZone2();
                View button2 = (mapInterface != null) ? mapInterface.getLevelButtonForLevel(groupedFicLevel2) : null;
                if (groupedFicLevel2 != 0) {
                    this.secondaryPlayerMarker = new MapPlayerMarker(mapInterface.getActivity());
                    createPlayerMarker(this.secondaryPlayerMarker, groupedFicLevel2);
                    if (button2 != null) {
                        setMarkerPosition(this.secondaryPlayerMarker, button2);
                    }
                }

                // Create the tertiary player marker
                int groupedFicLevel3 = AlravanJNI.getFirstIncompleteLevelInZone3();
                View button3 = (mapInterface != null) ? mapInterface.getLevelButtonForLevel(groupedFicLevel3) : null;
                if (groupedFicLevel3 != 0) {
                    this.tertiaryPlayerMarker = new MapPlayerMarker(mapInterface.getActivity());
                    createPlayerMarker(this.tertiaryPlayerMarker, groupedFicLevel3);
                    if (button3 != null) {
                        setMarkerPosition(this.tertiaryPlayerMarker, button3);
                    }
                }
            }
        }
    }

    private View getMarkerBackground(View marker) {
        // Find the marker background if it exists
        View background = marker.findViewById(R.id.friends_map_behindbackground1);
        // A view without that child, such as one not inflated from the friend layout, uses its own
        // params.
        return (background != null) ? background : marker;
    }

    /**
     * Null or empty progress adds no markers. The episode host covers only the zone layout it
     * shows. Other hosts loop over zones 1 to getNumberOfZones and skip any beyond getNumMapZones,
     * so 5 zones with 3 map zones covers zones 1 to 3.
     */
    private void refreshFriendMarkers() {

        AlravanJNI.checkIfProgressRefreshRequired();

        HashMap<Integer, FriendItem> friendMapProgress = AlravanJNI.getFriendMapProgress();
        if (friendMapProgress != null && friendMapProgress.size() > 0) {

            if (mapInterface.getActivity() instanceof MyEpisodeActivity) {
                ZoneLayout imageLayout = mapInterface.getZoneLayout();
                addFriendMarkers(imageLayout, friendMapProgress);
            } else {

                int numGFMaps = (mapInterface != null) ? mapInterface.getNumMapZones() : 0;

                for (int i = 1; i <= ToonInGameJNI.getNumberOfZones(); i++) {
                    // Add the friend markers for this map
                    if (i <= numGFMaps) {
                        ZoneLayout imageLayout = mapInterface.getZoneImageLayout(i);
                        addFriendMarkers(imageLayout, friendMapProgress);
                    }
                }
            }
        }

    }

    /**
     * Player markers are rebuilt before friend markers are added.
     */
    public void refresh() {
        createPlayerMarkers();
        refreshFriendMarkers();
    }

    /**
     * The guard checks the primary field, but the marker passed in is the one moved. The marker
     * takes the zone layout of currentLevel, is placed at its final position, then slides from the
     * old button. An oldLevel of 0 means no old button, so the slide starts off screen.
     */
    public void animatePlayerToLevel(MapPlayerMarker playerMarker, int oldLevel, int currentLevel) {
        if (this.playerMarker == null) {
            Log.v(TAG, "Skipping animate player to level");
        } else {
            View marker = mapInterface.getLevelButtonForLevel(currentLevel);
            View oldButtonMarker = oldLevel != 0 ? mapInterface.getLevelButtonForLevel(oldLevel) : null;
            int currentZoneID = ToonInGameJNI.getLevelZoneId(currentLevel);
            playerMarker.setZoneLayout(mapInterface.getZoneImageLayout(currentZoneID));
            setMarkerPosition(playerMarker, marker);
            animateMarkerMove(playerMarker, oldButtonMarker, marker);
        }
    }

    public void animatePlayerToCurrentLevel() {
        if (this.playerMarker == null) {
            Log.v(TAG, "Skipping animate player");
        } else {
            int lastAccessibleLevel = ToonInGameJNI.getLastAccessibleLevel();
            Log.v(TAG, "Animating Player Marker To Current Level: " + lastAccessibleLevel);
            // All three markers slide from the same previousLevel, which belongs to the primary
            // marker.
            animatePlayerToLevel(this.playerMarker, previousLevel, lastAccessibleLevel);

            if (AlravanJNI.isUserInUnlockEpisodesOnInstallExperiment()) {
                int groupedFicLevel2 = AlravanJNI.getFirstIncompleteLevelInZone2();
                if (groupedFicLevel2 != 0) {
                    animatePlayerToLevel(this.secondaryPlayerMarker, previousLevel, groupedFicLevel2);
                }

                int groupedFicLevel3 = AlravanJNI.getFirstIncompleteLevelInZone3();
                if (groupedFicLevel3 != 0) {
                    animatePlayerToLevel(this.tertiaryPlayerMarker, previousLevel, groupedFicLevel3);
                }
            }
            // The level is stored after every marker is animated, so the next call starts from
            // here.
            previousLevel = lastAccessibleLevel;
        }
    }

    /**
     * Player markers are removed here too. Each friend icon must still have a parent when it is
     * detached; the list is cleared after the loop.
     */
    public void clearFriendMarkers() {
        removePlayerMarkers();
        for (View friendIcon : friendMarkers) {
            ViewGroup currentParent = (ViewGroup)friendIcon.getParent();
            currentParent.removeView(friendIcon);
        }
        friendMarkers.clear();
    }

    /**
     * Views are cleared first and the wobble steps are dropped, then mapInterface is nulled, so
     * posted pulse and blink runnables find no map and do nothing. Call it last, because later
     * calls that reach mapInterface have no map to use.
     */
    public void release() {
        clearFriendMarkers();
        animationSteps.clear();
        handler.removeCallbacks(null);
        mapInterface = null;
    }
}
