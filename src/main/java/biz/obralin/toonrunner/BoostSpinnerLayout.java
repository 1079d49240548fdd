/*
 * Runs a three-slot boost spinner shown before a level, either as a live spin or as a replay of
 * boosts already stored for that level. initForLevel reads the level's table names and safety-net
 * count from AlravanJNI, then either shows stored boosts at once or rolls new ones through
 * determineBoosts and loadBoostTables. Icons load through Picasso targets whose callbacks count
 * loaded images; when both counts reach their array lengths, maybeFinishLoading refreshes the
 * wheels and reveals the spin button. startSpin stores the chosen boosts with BoostSpinnerManager
 * and spins the wheels. When the third wheel stops, the spin ends and the arrow and description
 * text show each prize. The static skipW2E flag and the fromW2E and w2eAllowed fields together
 * decide whether the spin button or the watch-to-earn button is offered.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.toonrunner.Game.BoostSpinnerManager;
import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanRelativeLayout;
import com.meldelix.alravan.events.BoostSpinnerEvent;
import com.meldelix.alravan.events.BoostSpinnerW2EEvent;
import com.meldelix.alravan.managers.MeldelixCrashManager;

import de.greenrobot.event.EventBus;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.OnWheelScrollListener;

public class BoostSpinnerLayout extends AlravanRelativeLayout implements OnWheelScrollListener {

	public boolean spinAllowed = false;
	/**
	 * One wheel per prize; every loop and branch in this class assumes exactly three slots,
	 * matching the three ids bound in bindViews.
	 */
	final WheelView[] slots = new WheelView[3];
	final BoostWheelAdapter[] slotAdapters = new BoostWheelAdapter[3];

	boolean isSpinning = false;
	private boolean wasSpun = false;
	private boolean fromW2E = false; 

	/**
	 * Counts icon loads that have finished, failed ones included, so that a broken image still
	 * lets maybeFinishLoading go ahead.
	 */
	int chosenLoaded = 0;
	int possibleLoaded = 0;
	/**
	 * Set by stopSpinning and cleared when a slot is highlighted, so the delayed summary runs only
	 * if no slot was picked in the meantime.
	 */
	boolean autoStopPending = false;
	boolean w2eAllowed = true;
	// Set when the next spin was granted through W2E; cleared when spinning starts.
	private static boolean skipW2E = false;

	private BoostEntry[] chosenBoosts;
	private BoostEntry[] possibleBoosts;
	private String boostDtoTable;
	private String fillerTable;
	private String safetyTable;
	private int safetyNetCount;

	private int level;

	private View slotContainer;
	private View slotQuestions;
	private Button spinButton;
	private Button w2eButton;
	TextView descriptionText;
	private ImageView arrowView;
	private View overlayView;

	public BoostSpinnerLayout(Context context) {
		super(context);
	}

	public BoostSpinnerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BoostSpinnerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Works out which slot was passed by comparing references; a null wheel or any other wheel
	 * gives -1, which hides the arrow and shows the prize summary.
	 */
	private void highlightSlot(WheelView wheel, boolean overlay) {
		int index = -1;
		if (wheel == slots[0]) {
			index = 0;
		} else if (wheel == slots[1]) {
			index = 1;
		} else if (wheel == slots[2]) {
			index = 2;
		}

		if (index < 0) {
			arrowView.setVisibility(View.INVISIBLE);
			setDescription(index);
		} else if (chosenBoosts != null && index < chosenBoosts.length && chosenBoosts[index] != null) {
			autoStopPending = false;
			AudioWrapperJNI.PlaySoundGroupEvent("Menu", "BoostSpinSelect", -1);
			int itemWidth = slots[index].getWidth();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.slotContainer.getLayoutParams();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)(this.arrowView.getLayoutParams());
			// Centres the arrow over the slot. Example: container margin 20, slot width 100, index
			// 1 and arrow width 30 give 20 + 100 + 50 - 15 = 155.
			params.leftMargin = layoutParams.leftMargin + index*itemWidth + (itemWidth/2) - this.arrowView.getWidth()/2;
			this.arrowView.setLayoutParams(params);
			this.arrowView.setVisibility(View.VISIBLE);
			setDescription(index);
			// The overlay flag is true only from onScrollingFinished, so the spin ends when the
			// third wheel stops, even if that slot holds a prize.
			if (overlay && wheel.equals(slots[2])) stopSpinning();
		} else if (overlay && wheel.equals(slots[2])) {
			stopSpinning();
		}
	}

	/**
	 * Owners of the no-ads-forever purchase never get the forced watch-to-earn spinner; everyone
	 * else needs experiment value 2 and an install after W2S.
	 */
	public static boolean shouldForceSpinner() {
	    if (NoAdsPromoPopup.hasNoAdsForever()) {
	        return false;
	    }
	    
		boolean retval = AlravanExperiments.getExperiment("lt_w2e_spinner_force_v2") == 2;
		retval = retval && AlravanJNI.hasPlayerInstalledAfterW2S();
		return retval;
	}

	/**
	 * Replays boosts already stored for this level instead of offering a new spin. Setting wasSpun
	 * and w2eAllowed keeps updateButtons from showing either button again.
	 */
	private void showForcedBoosts(int level) {
		this.w2eAllowed  = false;
		determineBoosts();

		wasSpun = true;
		//Init the spinner
		chosenBoosts = BoostSpinnerManager.getInstance().getBoosts(level);

		setSpinVisible(false);
		chosenLoaded = 0;
		for (int i = 0; i < chosenBoosts.length; i++) {
			BoostEntry boost = chosenBoosts[i];
			// Stops if the stored array is longer than the three slots.
			if (i >= this.slots.length) break;
			if (boost != null) {
				// An empty item list plus the stored boost as the extra entry makes each wheel
				// show just that one prize.
				this.slotAdapters[i] = new BoostWheelAdapter(getContext(), new BoostEntry[0], boost, i);
				slots[i].setViewAdapter(slotAdapters[i]);
				slots[i].setCurrentItem(0);
				slots[i].setVisibility(View.VISIBLE);
				//Load the icon via Picasso
				ChosenSpinnerItemsPicassoTarget target = new ChosenSpinnerItemsPicassoTarget(boost, true, i);
				// The target is built with populating true, so its callback fills the slot itself
				// and never waits on maybeFinishLoading.
				PatchingUtils.getRequestCreatorForPopulating(getContext(), BoostWheelAdapter.getIconFileName(boost, false)).
				resizeDimen(R.dimen.boost_spinner_item_image_width, R.dimen.boost_spinner_item_image_height).
				into(target);
				// Picasso holds targets only weakly, so the tag keeps this one reachable until its
				// callback fires.
				slots[i].setTag(target);
				AlravanJNI.ForceBoost(boost.getId(), i);
			}
		}
		setDescription(-1);
	}

	/**
	 * Rolls a fresh selection: it clears the native vector, lets determineBoosts fill it, then
	 * copies the result and the full table into new wheel adapters and starts every icon load.
	 */
	private void loadBoostTables() {
		AlravanJNI.ClearSelectedBoostsVec();
		determineBoosts();

		//Load the 3 selected boost entries for this spinner
		//TODO: Currently if the table returns null for a slot, we're just taking the null out and
		//putting the remaining at the front of the array. Since when we use the data we only check
		//for null we're fine otherwise.
		BoostEntry[] chosenBoostsWithNulls = AlravanJNI.GetSelectedBoostsVec();
		// Non-null entries are packed to the front, so trailing positions can stay null while the
		// array length still counts them.
		chosenBoosts = new BoostEntry[chosenBoostsWithNulls.length];
		int index = 0;
		for (BoostEntry chosenBoost : chosenBoostsWithNulls) {
			if (chosenBoost != null) {
				chosenBoosts[index] = new BoostEntry(chosenBoost);
				index++;
			}
		}

		//Load all possible entries for this boost category
		BoostEntry[] allPossibleBoostsWithNulls = AlravanJNI.GetTableBoostEntries(this.boostDtoTable, this.fillerTable);
		possibleBoosts = new BoostEntry[allPossibleBoostsWithNulls.length];
		index = 0;
		for (BoostEntry allPossibleBoost : allPossibleBoostsWithNulls) {
			if (allPossibleBoost != null) {
				possibleBoosts[index] = new BoostEntry(allPossibleBoost);
				index++;
			}
		}

		for (int i = 0; i < 3; i++) {
			// Each slot gets a longer prefix of the table, using integer division. With 10
			// entries, 10/3 = 3, so the slots get 3, 6 and 9 items and the later wheels have more
			// to roll past.
			BoostEntry[] possibleItems = new BoostEntry[possibleBoosts.length/3*(i+1)];
			for (int j = 0; j < possibleItems.length; j++) {
				possibleItems[j] = possibleBoosts[j];
			}
			this.slotAdapters[i]
					= new BoostWheelAdapter(getContext(), possibleItems, chosenBoosts[i], i);
			slots[i].setViewAdapter(slotAdapters[i]);
		}

		//Force load all possible images
		possibleLoaded = 0;
		for (BoostEntry boost : possibleBoosts) {
			if (boost != null) {
				// The target is also stored on the entry so Picasso's weak reference does not let
				// it be collected before the image arrives.
				PossibleSpinnerItemsPicassoTarget target = (PossibleSpinnerItemsPicassoTarget) (boost.m_target = new PossibleSpinnerItemsPicassoTarget(boost));
				PatchingUtils.getRequestCreatorForPopulating(getContext(), BoostWheelAdapter.getIconFileName(boost, true)).
						resizeDimen(R.dimen.boost_spinner_item_image_width, R.dimen.boost_spinner_item_image_height).
						into(target);
			}
		}

		//Load/initialize the set boosts too
		chosenLoaded = 0;
		index = 0;
		for (BoostEntry boost : chosenBoosts) {
			if (boost != null) {
				ChosenSpinnerItemsPicassoTarget target
						= (ChosenSpinnerItemsPicassoTarget) (boost.m_target = new ChosenSpinnerItemsPicassoTarget(boost, false, index));
				PatchingUtils.getRequestCreatorForPopulating(getContext(), BoostWheelAdapter.getIconFileName(boost, false))
						.resizeDimen(R.dimen.boost_spinner_item_image_width, R.dimen.boost_spinner_item_image_height).
						into(target);
				// Only non-null boosts advance the slot index passed to their targets.
				index++;
			}
		}
	}

	/**
	 * Called from each icon callback. It acts only once every possible and chosen icon has
	 * reported, then sets the row height, refreshes the adapters and reveals the spin controls.
	 * The reveal is posted to the third wheel so it runs after the current callback returns.
	 */
	final void maybeFinishLoading() {
		synchronized (BoostSpinnerLayout.this) {
			if (possibleBoosts != null && chosenBoosts != null
					&& possibleLoaded >= possibleBoosts.length && chosenLoaded >= chosenBoosts.length) {
				for (int i = 0; i < 3; i++) {
					slots[i].setMinimumItemHeight(
							getResources().getDimensionPixelSize(R.dimen.boost_spinner_item_image_height)
					);
					slotAdapters[i].notifyDataChanged();
				}
				slots[2].post(new Runnable() {
					@Override
					public void run() {
						setSpinVisible(true);
					}
				});
			}
		}
	}

	private void bindViews() {
		slots[0] = (WheelView) findViewById(R.id.boost_slot_one);
		// Wheels start hidden and only become visible when a spin starts or stored boosts are
		// shown; setScrollable(false) keeps players from dragging them.
		slots[0].setVisibility(INVISIBLE);
		slots[0].setScrollable(false);
		slots[0].setInterpolator(new LinearInterpolator());
		slots[1] = (WheelView) findViewById(R.id.boost_slot_two);
		slots[1].setVisibility(INVISIBLE);
		slots[1].setScrollable(false);
		slots[1].setInterpolator(new LinearInterpolator());
		slots[2] = (WheelView) findViewById(R.id.boost_slot_three);
		slots[2].setVisibility(INVISIBLE);
		slots[2].setInterpolator(new LinearInterpolator());
		slots[2].setScrollable(false);
		spinButton = (Button) findViewById(R.id.boost_spinner_spin_button);
		w2eButton = (Button) findViewById(R.id.boost_spinner_w2e_button);
		descriptionText = (TextView) findViewById(R.id.boost_spinner_description_text);
		arrowView = (ImageView) findViewById(R.id.boost_spinner_arrow);
		overlayView = findViewById(R.id.boost_spinner_overlay);
		slotContainer = findViewById(R.id.boost_slot_container);
		slotQuestions = findViewById(R.id.boost_slot_questions);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In a layout editor preview the native and JNI calls below are skipped, and the views are
		// never bound.
		if (this.isInEditMode()) return;
		bindViews();
		setupListeners();

		// A zero-length animation from 0.4 to 0.4 with fillAfter holds the question-mark overlay
		// at 40% opacity.
		AlphaAnimation fade = new AlphaAnimation(0.4f, 0.4f);
		fade.setDuration(0);
		fade.setFillAfter(true);
		slotQuestions.startAnimation(fade);
	}

	private void setupListeners() {
		this.spinButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				startSpin();
			}
		});
		UIUtils.setupButton((View) spinButton);
		this.w2eButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				// Set before posting the event, so that setSpinVisible and updateButtons no longer
				// offer the W2E button once it has been used.
				BoostSpinnerLayout.this.w2eAllowed  = false;
				EventBus.getDefault().post(new BoostSpinnerW2EEvent());
			}
		});
		UIUtils.setupButton((View) w2eButton);

		for (int i = 0; i < 3; ++i) {
			final int slotIndex = i;
			this.slots[i].addClickingListener(new kankan.wheel.widget.OnWheelClickedListener() {
				@Override
				public void onItemClicked(WheelView slot, int newValue) {
					// Taps on a wheel only show details once it has stopped.
					if (!isSpinning) {
						highlightSlot(slots[slotIndex], false);
					}
				}
			});
		}
	}

	/**
	 * Picks the three source tables for the native draw from the safety-net count. Table 0 uses
	 * the DTO table and others use filler, and safety tables replace them as the count grows: 1
	 * puts safety in slot two; 2 also does so in slot three unless the level task is "ReachEnd"; 3
	 * or more, and also negative counts, put safety in slot one as well. tableChance is true for
	 * DTO and safety tables and false for filler.
	 */
	private void determineBoosts() {
		String[] determiningBoostTables = new String[3];
		boolean[] tableChance = new boolean[3];
		String levelSubtaskType = ToonInGameJNI.getActiveLevelTaskType(0);

		//TODO: Would be nice to macro some of these values.
		if (safetyNetCount == 0) {
			determiningBoostTables[0] = boostDtoTable;
			tableChance[0] = true;
			determiningBoostTables[1] = fillerTable;
			tableChance[1] = false;
			determiningBoostTables[2] = fillerTable;
			tableChance[2] = false;
		} else if (safetyNetCount == 1) {
			determiningBoostTables[0] = boostDtoTable;
			tableChance[0] = true;
			determiningBoostTables[1] = safetyTable;
			tableChance[1] = true;
			determiningBoostTables[2] = fillerTable;
			tableChance[2] = false;
		} else if (safetyNetCount == 2) {
			if (levelSubtaskType.compareTo("ReachEnd") == 0) {
				determiningBoostTables[0] = boostDtoTable;
				tableChance[0] = true;
				determiningBoostTables[1] = safetyTable;
				tableChance[1] = true;
				determiningBoostTables[2] = fillerTable;
				tableChance[2] = false;
			} else {
				determiningBoostTables[0] = boostDtoTable;
				tableChance[0] = true;
				determiningBoostTables[1] = safetyTable;
				tableChance[1] = true;
				determiningBoostTables[2] = safetyTable;
				tableChance[2] = true;
			}
		} else {
			if (levelSubtaskType.compareTo("ReachEnd") == 0) {
				determiningBoostTables[0] = safetyTable;
				tableChance[0] = true;
				determiningBoostTables[1] = safetyTable;
				tableChance[1] = true;
				determiningBoostTables[2] = fillerTable;
				tableChance[2] = false;
			} else {
				determiningBoostTables[0] = safetyTable;
				tableChance[0] = true;
				determiningBoostTables[1] = safetyTable;
				tableChance[1] = true;
				determiningBoostTables[2] = safetyTable;
				tableChance[2] = true;
			}
		}

		AlravanJNI.DetermineBoosts(determiningBoostTables, tableChance, this.level);
	}

	/**
	 * Sets the pending flag after highlightSlot has just cleared it, so one second later the prize
	 * summary replaces the last slot's details unless the player tapped a slot first.
	 */
	private void stopSpinning() {
		autoStopPending = true;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (autoStopPending) {
					highlightSlot(null, false);
				}
			}
		}, 1000);

		isSpinning = false;
		// Dropping the possible list also makes maybeFinishLoading do nothing if any late icon
		// callbacks arrive.
		this.possibleBoosts = null; //No more possible boosts!
		EventBus.getDefault().post(BoostSpinnerEvent.newStopSpinningEvent());
	}

	private void setDescription(int index) {
		if (index < 0) {
			int count = 0;
			if (this.chosenBoosts != null) {
				for (BoostEntry box : this.chosenBoosts) {
					// This counts only real prizes. The placeholder ids "blank" and
					// "blankNoBoostFound" are left out. Null entries are skipped.
					if (box != null && !box.getId().equals("blank") && !box.getId().equals("blankNoBoostFound")) {
						count++;
					}
				}
			}

			// Shows the count of won prizes, then the shrink_grow listener swaps in the tap hint
			// with a 250 ms fade-in.
			descriptionText.setText(AlravanLocalization.Translate("boost_you_won_prizes", "count", count));

			Animation shrinkGrow = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_grow);
			descriptionText.startAnimation(shrinkGrow);
			shrinkGrow.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					//nothing
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					descriptionText.setText(AlravanLocalization.Translate("tap_prize_for_info"));
					AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
					fadeIn.setDuration(250);
					descriptionText.startAnimation(fadeIn);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					//nothing
				}
			});
			descriptionText.setVisibility(VISIBLE);
		} else {
			// Expects a non-null entry, which holds when called from highlightSlot, since it
			// checks the slot first.
			BoostEntry entry = this.chosenBoosts[index];

			String slotDescription;
			if (entry.getBoostType().equals("headStart")) {
				//specific headStart case for percentages
				int levelRequired = (int) (entry.getValue() * ToonInGameJNI.getLevelTaskCountRequired(this.level, 0));
				slotDescription = AlravanLocalization.Translate(entry.getDescription(), "count", levelRequired);
			} else if ((entry.getBoostType().equals("allocate") &&
					(entry.getPickupType().equals("Points") || entry.getPickupType().equals("Coin"))) ||
					entry.getPickupType().equals("Helmet")) {
				// Points, coins and helmets show their raw value, cast to int, as the count.
				slotDescription = AlravanLocalization.Translate(entry.getDescription(), "count", (int) entry.getValue());
			} else {
				slotDescription = AlravanLocalization.Translate(entry.getDescription());
			}
			descriptionText.setText(slotDescription);
			descriptionText.setVisibility(View.VISIBLE);
		}
	}

	final void setSpinVisible(boolean visible) {
		if (visible) {
			descriptionText.setVisibility(View.VISIBLE);
			descriptionText.setText(AlravanLocalization.Translate("spin_win_up_to_3"));
			arrowView.setVisibility(View.INVISIBLE);
			overlayView.setVisibility(View.VISIBLE);
			// When the forced W2E flow applies, the spin button is left as it is so that the W2E
			// button stays the only way to spin.
			if (!(fromW2E && w2eAllowed && !skipW2E && shouldForceSpinner())) {
				spinButton.setVisibility(View.VISIBLE);
				spinButton.setEnabled(true);
				w2eButton.setVisibility(View.GONE);
			}
			slotQuestions.setVisibility(View.VISIBLE);
			slotQuestions.clearAnimation();
			AlphaAnimation fade = new AlphaAnimation(0.4f, 0.4f);
			fade.setDuration(0);
			fade.setFillAfter(true);
			slotQuestions.startAnimation(fade);
		} else {
			descriptionText.setVisibility(View.VISIBLE);
			descriptionText.setText("");
			arrowView.setVisibility(View.INVISIBLE);
			overlayView.setVisibility(View.GONE);
			spinButton.setVisibility(View.GONE);
			w2eButton.setVisibility(View.GONE);
			slotQuestions.clearAnimation();
			slotQuestions.setVisibility(INVISIBLE);
		}
	}

	public WheelView getSlot(int idx) {
		// Valid indices are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
		return this.slots[idx];
	}

	public void initForLevel(int level, boolean fromW2E) {
		// A non-positive level leaves a breadcrumb and returns. On a fresh instance boostDtoTable
		// stays null, and startSpin then refuses to spin.
		if (level <= 0) {
			MeldelixCrashManager.leaveBreadcrumb("BoostSpinnerLayout init'd with level: " + level);
			return;
		}
		setSpinVisible(false);
		overlayView.setVisibility(VISIBLE);
		this.level = level;

		this.boostDtoTable = new String(AlravanJNI.GetBoostDTOTableForLevel(this.level));
		this.fillerTable = new String(AlravanJNI.GetBoostFillerTableForLevel(this.level));
		this.safetyTable = new String(AlravanJNI.GetBoostSafetyTableForLevel(this.level));
		this.safetyNetCount = AlravanJNI.GetBoostSafetyNetTableCount(this.level);
		wasSpun = false;
		this.fromW2E = fromW2E;

		// BoostSpinnerManager holds boosts for a level only after startSpin has stored them, so
		// revisiting that level replays them instead of rolling again.
		if (BoostSpinnerManager.getInstance().hasBoosts(this.level)) {
			showForcedBoosts(this.level);
		} else {
			loadBoostTables();
		}
	}

	//------------- START WheelView change listener stuff ----------//

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	public void prepareNextSpin(boolean fromW2E) {
		wasSpun = false;
		// Marks the grant as coming from a video, so updateButtons and setSpinVisible show the
		// spin button even in the W2E flow.
		if (fromW2E) skipW2E = true;
		updateButtons(this.fromW2E, false);
		// Clears the stored boosts first so that a later initForLevel rolls again instead of
		// replaying the old result.
		BoostSpinnerManager.getInstance().clearBoosts(this.level);
		loadBoostTables();
		setSpinVisible(true);
		for (WheelView slot : slots) {
			// Slots are reset and hidden until startSpin shows them again.
			slot.setCurrentItem(0, false);
			slot.setVisibility(INVISIBLE);
		}
	}

	public void updateButtons(boolean fromW2E, boolean hasCredits) {
		// The W2E button appears only in the W2E flow while not yet used or granted; without
		// credits it stays visible but disabled and dimmed to 25%.
		this.w2eButton.setVisibility(fromW2E && w2eAllowed && !skipW2E ? VISIBLE : GONE);
		this.w2eButton.setEnabled(hasCredits);
		this.w2eButton.setAlpha(hasCredits ? 1.0f : 0.25f);

		// This only ever shows the spin button and never hides it; it needs no spin yet, and
		// either a W2E grant or a normal entry.
		if (!wasSpun && (skipW2E || !fromW2E)) {
			spinButton.setVisibility(View.VISIBLE);
			spinButton.setEnabled(true);
		}
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Every wheel reports here, but only the third one, through highlightSlot, ends the spin.
		highlightSlot(wheel, true);
	}

	public boolean isSpinningNow() {
		return this.isSpinning;
	}

	/**
	 * Dims the spin button with a held zero-length fade to 25% and returns the text area to the
	 * summary state before hiding it.
	 */
	public void hideSpinControls() {
		w2eButton.setVisibility(GONE);
		spinButton.setEnabled(false);
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.25f);
		fade.setDuration(0);
		fade.setFillAfter(true);
		spinButton.startAnimation(fade);
		highlightSlot(null, false);
		descriptionText.setVisibility(GONE);
	}

	public void clearSelectedBoosts() {
		// After a spin the native selection is kept, since it holds the boosts the player has won.
		if (!wasSpun) {
			AlravanJNI.ClearSelectedBoostsVec();
		}
	}


	//------------- START WheelView scrolling stuff ----------//
	public void startSpin() {
		// boostDtoTable is set only by initForLevel with a positive level, so this guards against
		// spinning before a valid init.
		if (this.boostDtoTable == null) {
			Log.w("BoostSpinner", "Spinner did not have a valid BoostTable, can not spin.");
			return;
		}
		// A second tap during a spin is ignored. The boosts are stored before the animation, so
		// leaving midway still keeps the result.
		if (!isSpinning) {
			BoostSpinnerManager.getInstance().setBoosts(chosenBoosts, level);
			isSpinning = true;
			wasSpun = true;
			w2eAllowed = false;
			// The grant is used up here, so the next prepareNextSpin without a video goes back to
			// the normal W2E rules.
			skipW2E = false;
			EventBus.getDefault().post(BoostSpinnerEvent.newStartSpinningEvent());
			setSpinVisible(false);

			int i = 1;
			for (WheelView slot : slots) {
				slot.addScrollingListener(this);
				slot.setCurrentItem(0, false);
				slot.setVisibility(VISIBLE);
				if (this.possibleBoosts != null && this.possibleBoosts.length > 0) {
					// The argument grows per slot, giving 500, 1000 and 1500. With no possible
					// boosts the wheels just appear without moving.
					slot.spin(500 * i);
				}
				i++;
			}
			AudioWrapperJNI.PlaySoundGroupEvent("Menu", "BoostSpin", -1);
		}
	}

	public void onSpinReset() {
	}

	/**
	 * Result of a watch-to-earn video; a granted reward readies a new spin.
	 */
	public void onAdRewardResult(boolean success) {
		// A failed or skipped video leaves the spinner as it is.
		if (success) {
			prepareNextSpin(true);
		}
	}

	public View getSpinButtonView() {
		return this.spinButton;
	}

	public boolean getWasSpun() {
		return wasSpun;
	}

	class ChosenSpinnerItemsPicassoTarget implements Target {

		protected BoostEntry entry;
		private boolean populating = false;
		private int slotIndex;

		/**
		 * @param populating - true if populating, false if only loading.
		 */
		public ChosenSpinnerItemsPicassoTarget(BoostEntry boost, boolean populating, int slotIndex) {
			super();
			// Its meaning is given by the javadoc above. When populating, a loaded icon is set
			// straight into its slot's adapter; when only loading, each result goes through
			// maybeFinishLoading.
			this.populating = false;
			this.entry = boost;
			this.populating = populating;
			this.slotIndex = slotIndex;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), bitmap);
			this.entry.setDrawable(bd);
			if (this.populating) {
				//If we're in populating (after spin) show it now for the given slot.
				slotAdapters[this.slotIndex].setExtraEntry(this.entry);
				slotAdapters[this.slotIndex].notifyDataChanged();

				//Increase loaded count in case we get a refresh
				chosenLoaded++;
			} else {
				chosenLoaded++;
				//We'll try and refresh all scroll boxes now since we're done.
				maybeFinishLoading();
			}
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			// Failures still count, so one missing icon cannot block the wheels from being
			// revealed.
			if (this.populating) {
				chosenLoaded++;
			} else {
				chosenLoaded++;
				maybeFinishLoading();
			}
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			//Nothing
		}

		@Override
		public boolean equals(Object o) {
			// Two targets are equal when their entries are equal, and hashCode follows the entry
			// to match.
			if (!(o instanceof ChosenSpinnerItemsPicassoTarget)) return false;
			ChosenSpinnerItemsPicassoTarget target = (ChosenSpinnerItemsPicassoTarget)o;
			return this.entry.equals(target.entry);
		}

		@Override
		public int hashCode() {
			return this.entry.hashCode();
		}
	}

	class PossibleSpinnerItemsPicassoTarget implements Target {

		protected BoostEntry entry;

		public PossibleSpinnerItemsPicassoTarget(BoostEntry boost) {
			super();
			this.entry = boost;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), bitmap);
			this.entry.setDrawable(bd);
			// Each possible icon counts once whether it loads or fails, and the last one to report
			// triggers the reveal.
			possibleLoaded++;
			//We'll try and refresh all scroll boxes now since we're done.
			maybeFinishLoading();
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			possibleLoaded++;
			maybeFinishLoading();
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			//Nothing
		}

		@Override
		public boolean equals(Object o) {
			// Like the chosen target, equality and hashing go through the wrapped entry.
			if (!(o instanceof ChosenSpinnerItemsPicassoTarget)) return false;
			ChosenSpinnerItemsPicassoTarget target = (ChosenSpinnerItemsPicassoTarget)o;
			return this.entry.equals(target.entry);
		}

		@Override
		public int hashCode() {
			return this.entry.hashCode();
		}
	}

}
