/*
 * Binds one progress row of the friend list. It caches the row's child views once, then on each
 * bind picks the avatar, maps the player's level onto a progress bar of five equal segments, and
 * marks each prize as collected, collectable or pending. It then sets the single action button to
 * collect, add, help or a cooldown countdown. Button taps go back through the adapter's delegate,
 * and prize taps open a tooltip popup. Whenever rewards are present, bind sets the button's text,
 * state, colors and listener afresh, because a recycled row still carries the previous row's
 * settings.
 */
package biz.obralin.toonrunner;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.meldelix.alravan.AlravanJNI;

import java.text.DecimalFormat;

class AlravanFriendProgressAdapter$FriendProgressViewHolder {
    ImageView                              iconImage;
    TextView                               nameText;
    TextView                               levelText;
    Button                                 actionButton;
    ProgressBar                            progressBar;
    /**
     * One view per prize slot, in reward order; its length (five) also sets how many equal
     * segments the progress bar is split into.
     */
    ImageView[]                            prizeViews;

    public AlravanFriendProgressAdapter$FriendProgressViewHolder(View parentView) {
        iconImage = (ImageView) parentView
                .findViewById(R.id.friend_progress_item_image);
        nameText = (TextView) parentView.findViewById(R.id.friend_progress_item_name);
        levelText = (TextView) parentView.findViewById(R.id.friend_progress_item_level);
        actionButton = (Button) parentView.findViewById(R.id.friend_progress_item_button);
        progressBar = (ProgressBar) parentView.findViewById(R.id.friend_progress_bar);

        prizeViews = new ImageView[5];
        prizeViews[0] = (ImageView) parentView.findViewById(R.id.friend_progress_bar_prize_1);
        prizeViews[1] = (ImageView) parentView.findViewById(R.id.friend_progress_bar_prize_2);
        prizeViews[2] = (ImageView) parentView.findViewById(R.id.friend_progress_bar_prize_3);
        prizeViews[3] = (ImageView) parentView.findViewById(R.id.friend_progress_bar_prize_4);
        prizeViews[4] = (ImageView) parentView.findViewById(R.id.friend_progress_bar_prize_5);
    }

    /**
     * rewards is the adapter-wide list, which the segment search below treats as sorted by rising
     * unlock level; when it is null, the bar, prizes and action button are left untouched and only
     * the name and level text are set.
     */
    public void bind(final AlravanFriendProgressAdapter adapter, final View parentView,
            final FriendProgressData data, FriendProgressReward[] rewards) {
        if (data.getType() == FriendProgressData.TYPE_FRIEND) {
            // Friend avatars load asynchronously from their URL through Picasso; fit() waits until
            // the view is measured and then sizes the image to it.
            if (!TextUtils.isEmpty(data.getImageUrl())) {
                Picasso.with(parentView.getContext()).load(data.getImageUrl()).fit().centerInside()
                        .into(iconImage);
            }
        } else if (data.getType() == FriendProgressData.TYPE_CHARACTER) {
            if (data.getName().contains("Bugs")) {
                Picasso.with(parentView.getContext()).load(R.drawable.bugs_profile)
                        .fit().centerInside().into(iconImage);
            } else if (data.getName().contains("Road")) {
            } else if (data.getName().contains("Tweety")) {
            }
        } else if (data.getType() == FriendProgressData.TYPE_EMPTY) {
            Picasso.with(parentView.getContext()).load(R.drawable.lf_emptyfriend)
                    .fit().centerInside().into(iconImage);
        }

        // TYPE_CHARACTER rows use their own reward list in place of the adapter-wide one.
        if (data.getType() == FriendProgressData.TYPE_CHARACTER) {
            rewards = data.getRewards();
        }

        if (rewards != null) {
            // Configure the progress bar.
            int max = rewards[rewards.length - 1].getUnlockLevel();
            progressBar.setMax(max);

            if (data.getType() == FriendProgressData.TYPE_EMPTY) {
                progressBar.setProgress(max / 2); // Show bar at 50% of its max value
                progressBar.setProgressDrawable(parentView.getResources().getDrawable(R.drawable.gray_progress_bar));
            } else {
                int level = data.getLevel();

                // Below the top reward the bar is not linear in level: each reward gets an equal
                // segment, and the level is placed proportionally inside the segment it falls in.
                if (level < progressBar.getMax()) {
                    int index = 0;
                    int lastUnlockLevel = 0;
                    int thisUnlockLevel = 0;

                    // Finds the first reward whose unlock level is not below the level, while
                    // index counts the rewards already passed. Example with unlock levels 5, 10,
                    // 20, 30, 50 and level 15: index ends at 2, lastUnlockLevel at 10 and
                    // thisUnlockLevel at 20.
                    for (int subIndex = 0; subIndex < rewards.length; subIndex++) {
                        if (rewards[subIndex].getUnlockLevel() < level) {
                            index++;
                        } else {
                            // When subIndex is 0 there is no earlier reward, so lastUnlockLevel
                            // stays 0; otherwise it takes the previous reward's unlock level.
                            if (subIndex - 1 >= 0) {
                                lastUnlockLevel = rewards[subIndex - 1]
                                        .getUnlockLevel();
                            }
                            thisUnlockLevel = rewards[subIndex].getUnlockLevel();
                            break;
                        }
                    }

                    // With max 50 and five prize views, each segment is 10 points. Level 15 gives
                    // relative 5, fractional 0.5 and progress 5 + 2*10 = 25. Level exactly 10
                    // gives fractional 1.0 and progress 20, the end of the second segment.
                    int pointsPerUnlock = progressBar.getMax()
                            / prizeViews.length;
                    int relative = level - lastUnlockLevel;
                    float fractional = ((float) relative)
                            / (thisUnlockLevel - lastUnlockLevel);
                    // Set the progress bar based on which level you're on within a range.
                    progressBar.setProgress((int) (fractional * pointsPerUnlock) + (index * pointsPerUnlock));
                } else {
                    // Set the progress bar if you're past the max
                    progressBar.setProgress(level);
                }

                // Each bind sets the drawable, yellow here and gray for empty slots, so a recycled
                // row never keeps the other color.
                progressBar.setProgressDrawable(parentView.getResources().getDrawable(R.drawable.yellow_progress_bar));
            }

            // Configure the prizes.
            ImageView helpTarget = null;
            // helpTarget ends as the last collectable prize view met in the loop; collectTarget is
            // its final copy for the collect listener.
            final ImageView collectTarget;
            boolean showCollect = false;
            // A prize counts as collected when its unlock level is at or below lastRewarded;
            // otherwise it becomes collectable once the player's level reaches its unlock level.
            int lastRewarded = data.getLastRewardedLevel();
            // Stops at whichever of the prize views or the rewards runs out first, so rewards
            // beyond the fifth get no icon.
            for (int index = 0; index < prizeViews.length
                    && index < rewards.length; index++) {
                final FriendProgressReward reward = rewards[index];
                final ImageView prizeView = prizeViews[index];
                int iconResId = R.drawable.buck_check;
                if (reward.getUnlockLevel() <= lastRewarded) {
                    // The first two slots show coin icons and the rest show buck icons; the check
                    // variants mark prizes already collected.
                    if (index < 2) {
                        iconResId = R.drawable.coin_check;
                    } else {
                        iconResId = R.drawable.buck_check;
                    }
                } else {
                    final boolean canCollect = reward.getUnlockLevel() <= data.getLevel();
                    showCollect = showCollect || canCollect;
                    if (index < 2) {
                        iconResId = R.drawable.coin;
                    } else {
                        iconResId = R.drawable.buck;
                    }
                    if (canCollect) {
                        helpTarget = prizeViews[index];
                        // The tag carries the uncollected icon's resource id on the view that is
                        // later handed to onCollectRequested.
                        helpTarget.setTag(Integer.valueOf(iconResId));
                    }
                }

                // Copied into a final local so the click listener below can capture it.
                final int fIconResId = iconResId;
                prizeView.setImageResource(iconResId);
                prizeView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The tooltip caption reuses the beat_level string with this prize's
                        // unlock level, and adds the grant amount and the slot's icon.
                        String prize = AlravanLocalization.Translate(
                                "beat_level", 
                                new Object[] {"level", String.valueOf(reward.getUnlockLevel())});
                        AlravanFriendProgressAdapter$PrizeToolTip tooltip = new AlravanFriendProgressAdapter$PrizeToolTip(
                                parentView.getContext(), prize,
                                String.valueOf(reward.getGrantAmount()), fIconResId);

                        int useWidth = parentView.getContext().getResources()
                                .getDimensionPixelSize(
                                        R.dimen.friend_progress_tooltip_width);
                        int useHeight = parentView.getContext().getResources()
                                .getDimensionPixelSize(
                                        R.dimen.friend_progress_tooltip_height);
                        PopupWindow window = new PopupWindow(tooltip, useWidth,
                                useHeight, true);
                        // The popup has a background and is outside-touchable, so a tap outside it
                        // dismisses it.
                        window.setBackgroundDrawable(new BitmapDrawable(parentView
                                .getContext().getResources(), ""));
                        window.setOutsideTouchable(true);
                        int xOffset = parentView.getContext().getResources()
                                .getDimensionPixelOffset(
                                        R.dimen.friend_progress_tooltip_xoffset);
                        // showAsDropDown places the popup below its anchor, so the negative y
                        // offset lifts it. Example: a 200 by 100 px tooltip gives xMod 80 and yMod
                        // -110, which puts it 110 px up from the prize's bottom edge and 80 px
                        // plus the dimen offset to the right.
                        int xMod = (int) (0.4 * useWidth);
                        int yMod = (int) (useHeight * -1.1);
                        window.showAsDropDown(prizeView, xMod + xOffset, yMod);
                    }
                });

            }

            if (showCollect) {
                // There's a prize ready, give them the option to collect it.
                collectTarget = helpTarget;
                actionButton
                        .setText(AlravanLocalization.Translate("collect_button"));
                actionButton.setEnabled(true);
                actionButton.setTextColor(parentView.getResources().getColor(R.color.menu_red_color));
                actionButton.setShadowLayer(1.6f, 1.5f, 1.3f, parentView.getResources().getColor(R.color.bright_yellow_color));
                actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        adapter.delegate.onCollectRequested(data, collectTarget);
                        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                    }
                });
            } else {
                // They're not ready to collect, re-configure the action button.
                if (data.getType() == FriendProgressData.TYPE_EMPTY) {
                    // The empty friend slot should let you add a person.
                    actionButton.setText(AlravanLocalization.Translate("add_button"));
                    actionButton.setEnabled(true);
                    actionButton.setTextColor(parentView.getResources().getColor(R.color.menu_red_color));
                    actionButton.setShadowLayer(1.6f, 1.5f, 1.3f, parentView.getResources().getColor(R.color.bright_yellow_color));
                    actionButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            adapter.delegate.onAddFriendRequested();
                            AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                        }
                    });
                } else {
                    // See if there's a pending cooldown for a help request that needs to be shown on the UI.
                    boolean showHelp = TextUtils.isEmpty(data.getCooldownTime());
                    // The cooldown is read as Unix seconds, since it is compared with
                    // currentTimeMillis / 1000; an empty value means no cooldown, and help shows
                    // at once.
                    if (!showHelp) {
                        try {
                            long current = System.currentTimeMillis() / 1000;
                            long helpTime = Long.valueOf(data.getCooldownTime());
                            // At exactly the cooldown second the countdown still shows, as
                            // 00:00:00, and help appears on a later bind.
                            if (current > helpTime) {
                                showHelp = true;
                            } else {
                                // Hours are not wrapped, so a cooldown over a day shows more than
                                // 24 hours. Example: delta 3725 s gives 1 h, 62 min wrapped to 2,
                                // and 5 s, shown as 01:02:05.
                                long delta = helpTime - current;
                                long seconds = (delta) % 60;
                                long minutes = (delta / 60);
                                long hours = (delta / 3600);

                                DecimalFormat timeFormatter = new DecimalFormat("00");
                                actionButton.setText(timeFormatter.format(hours) + ":" + timeFormatter.format(minutes % 60) + ":" + timeFormatter.format(seconds));
                                // While the cooldown runs, the button is disabled and loses its
                                // listener and shadow. When the adapter's auto refresh is running,
                                // the row is rebound every second, so the countdown keeps moving.
                                actionButton.setOnClickListener(null);
                                actionButton.setEnabled(false);
                                actionButton.setTextColor(parentView.getResources().getColor(R.color.white_color));
                                actionButton.setShadowLayer(0, 0, 0, 0);
                            }
                        } catch (NumberFormatException nx) {
                            // A cooldown that is not a number is logged and treated as expired, so
                            // help is offered.
                            Log.e(AlravanFriendProgressAdapter.logTag, "Unable to parse cooldown");
                            showHelp = true;
                        }
                    }

                    if (showHelp) {
                        actionButton.setText(AlravanLocalization.Translate("help_button"));
                        actionButton.setEnabled(true);
                        actionButton.setTextColor(parentView.getResources().getColor(R.color.menu_red_color));
                        actionButton.setShadowLayer(1.6f, 1.5f, 1.3f, parentView.getResources().getColor(R.color.bright_yellow_color));
                        actionButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                adapter.delegate.onHelpRequested(data);
                                AlravanJNI.playUISoundGroupEvent("Menu", "Click");
                            }
                        });
                    }
                }
            }
        }

        nameText.setText(data.getName());
        // Empty slots (TYPE_EMPTY) hide the level text but keep its layout space.
        if (data.getType() != FriendProgressData.TYPE_EMPTY) { // Hide the level text for the empty friend slot.
            String level = String.valueOf(data.getLevel());
            // The level caption uses the same beat_level string as the prize tooltip, keyed by
            // level.
            levelText.setText(AlravanLocalization.Translate("beat_level",
                    new Object[] { "level", level }));
            levelText.setVisibility(View.VISIBLE);
        } else {
            levelText.setVisibility(View.INVISIBLE);
        }
    }
}
