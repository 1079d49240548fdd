/*
 * Builds one zone of a level map. The map image is loaded, and child views from a fixed template
 * are placed using a per-zone XML layout file. loadZone first calls findViews, which resets
 * per-zone counters and collects 15 level buttons, two gates and six map animators. It then parses
 * the file: parseZoneLayout requests the map bitmap with this view as the Picasso Target and hands
 * each child element to a handler. Those handlers configure the template views in document order
 * through templateButtonIndex and mapAnimatorIndex. Later, setupLevelButtons reads the button tags
 * as level IDs and applies native game state, so it needs a prior loadZone.
 */
package biz.obralin.toonrunner;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import biz.obralin.toonrunner.Game.LevelTaskHelper;
import biz.obralin.toonrunner.animation.MapAnimator;

import com.bunnydash.looneytoonesdash202.R;
import com.manuelpeinado.imagelayout.ImageLayout;
import com.manuelpeinado.imagelayout.ImageLayoutParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanButton;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanImageLayout;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.MemoryInfo;
import com.meldelix.alravan.managers.AlravanConfigManager;
import com.meldelix.alravan.managers.MeldelixCrashManager;
import com.meldelix.alravan.map.MapActivityInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * As a Picasso Target, this view receives the map bitmap requested in parseZoneLayout, and
 * onBitmapLoaded installs it with the stored image size.
 */
public class ZoneLayout extends AlravanImageLayout implements Target
{
   private static final String TAG = ZoneLayout.class.getSimpleName();
   
   /**
    * Each entry is one piece of a "|"-separated zone_map_player_frames attribute. findViews
    * doesn't clear it, so a zone whose layout lacks that attribute keeps the previous zone's
    * frames.
    */
   private List<String> mapPlayerFrames = new ArrayList<String>();
   private List<Integer> mapPlayerFramesDurations = new ArrayList<Integer>();
   /**
    * Defaults of 1000 and 3000 stay until a View element supplies zone_map_player_minFrameTime or
    * zone_map_player_maxFrameTime.
    */
   private int mapPlayerMinFrameTime = 1000;
   private int mapPlayerMaxFrameTime = 3000;
   private Zone zone;
   /**
    * Filled by findViews in template order. setupLevelButtons may later drop unused trailing
    * entries, so its size is the zone's level count.
    */
   private List<View> levelButtons = new ArrayList<View>();
   private View previousGate;
   /**
    * True only after the layout file configured that gate. Until then getPreviousZoneGate returns
    * null, so the gate stays hidden whatever visibility callers request.
    */
   private boolean previousGateVisible = false;
   private View nextGate;
   private boolean nextGateVisible = false;
   /**
    * Set only by a View element carrying both layout_centerX and layout_centerY. Otherwise it
    * stays null or keeps an earlier zone's value.
    */
   private Point zoneMarkerCenter;
   private Point patchInfoCenter;
   /**
    * Counts the button elements consumed so far, and so is the index of the next template button
    * to configure. setupLevelButtons compares against it to find unused template buttons.
    */
   private int templateButtonIndex = 0;
   private String zoneUnlockImage;
   private List<View> mapAnimators = new ArrayList<View>();
   /**
    * Index of the next template animator. It advances only when an animator is fully configured.
    */
   private int mapAnimatorIndex = 0;
   /**
    * Cleared by findViews, so each loaded zone triggers one onZoneLayoutDoneMeasuring callback.
    */
   private boolean doneMeasuringReported = false;

   public ZoneLayout(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }
   
   /**
    * Shows, creates or hides the event icon beside a level button, found in the button's parent by
    * the tag "event_icon_<levelID>". The button tag must be a numeric level ID and its parent an
    * ImageLayout. The icon is created and its rocking started only on first need. Later calls just
    * toggle visibility and refresh the image, so repeated setup never starts a second rocking
    * loop.
    */
   private static void updateEventIcon(Context context, AlravanButton button, String shindigObjective, int uncollectedCount)
   {
      int levelID = Integer.parseInt((String)button.getTag());
      ImageLayout frameLayout = (ImageLayout) button.getParent();
      String eventTag = "event_icon_" + levelID;
      View eventIconView = frameLayout.findViewWithTag(eventTag);
      
      // The icon appears only while an objective is active and this level still has uncollected
      // items. In every other case an existing icon is hidden but kept for reuse.
      if(shindigObjective.length() > 0 && uncollectedCount > 0)
      {
         if(eventIconView != null)
         {
            eventIconView.setVisibility(View.VISIBLE);
         }
         else
         {
            ImageLayoutParams buttonLayoutParams = (ImageLayoutParams) button.getLayoutParams();
            eventIconView = new ImageView(context);
            // The cast below, after addView, depends on the parent replacing these plain 36x36
            // params with its own ImageLayoutParams.
            eventIconView.setLayoutParams(new ViewGroup.LayoutParams(36, 36));
            eventIconView.setTag(eventTag);
            frameLayout.addView(eventIconView);
            
            ImageLayoutParams iconLayoutParams = (ImageLayoutParams) eventIconView.getLayoutParams(); 
            // Places the icon left of the button centre by a fraction of the button width. For
            // example, offsetX 500 and width 100 give 500 - 45 = 455.
            iconLayoutParams.offsetX = (buttonLayoutParams.offsetX - (int)(buttonLayoutParams.width * 0.45212767f) );
            iconLayoutParams.offsetY = buttonLayoutParams.offsetY;
            eventIconView.setLayoutParams(iconLayoutParams);
            eventIconView.setVisibility(View.VISIBLE);
            final View iconView = eventIconView;
            // Rocking starts 4000 after creation and then repeats by itself through
            // turnOnEventIcon.
            eventIconView.postDelayed(new Runnable() { public void run() { turnOnEventIcon(iconView); } }, 4000);
         }
         // Runs on every visible call, so the icon follows the current objective even when the
         // view already existed.
         PatchingUtils.populateWithImage(context, LevelTaskHelper.getTaskIconName(shindigObjective, false) + ".png",
            (ImageView)eventIconView);
      }
      else if(eventIconView != null)
      {
         eventIconView.setVisibility(View.INVISIBLE);
      }
   }
   
   /**
    * Copies one MapAnimator element's attributes onto the next template animator and registers it
    * with the activity's animation controller. Elements beyond the six template animators are
    * logged and ignored. The context must implement MapActivityInterface.
    */
   private void applyMapAnimatorAttributes(ZoneLayoutAttributes attrs, ZoneLayoutMapAnimatorAttributes animAttrs)
   {
      if (mapAnimatorIndex >= mapAnimators.size())
      {
         Log.w("ZoneLayout", "Zone had more map animators than map_zone_template.xml had.");
      }
      else
      {
         // Be sure the device can handle map animations.
         int experiment = AlravanExperiments.getExperiment("lt_map_memory_animators");
         int heapSize = MemoryInfo.getHeapSizeMb();
         // When this check skips, the method returns before mapAnimatorIndex advances. The
         // animator stays hidden, and later animator elements hit the same check and are skipped
         // too.
         if ((experiment == 1 && heapSize <= 128) || (AlravanJNI.isTitan()&&System.getProperty("os.name").equals("qnx")) )
         {
            MeldelixCrashManager.leaveBreadcrumb("Skipped Map Animators: " + heapSize + " MB");
            Log.w(ZoneLayout.class.getSimpleName(), "Device does not have enough memory for map animators");
            return;
         }
            
         MapAnimator animator = (MapAnimator)mapAnimators.get(mapAnimatorIndex);
         ImageLayoutParams animatorLayoutParams = (ImageLayoutParams) animator.getLayoutParams();
         
         // Each optional layout attribute that is absent leaves the template's value in place.
         if (attrs.centerX != null) // Layout parameters
         {
            animatorLayoutParams.offsetX = Integer.parseInt(attrs.centerX);
         }
         
         if (attrs.centerY != null)
         {
            animatorLayoutParams.offsetY = Integer.parseInt(attrs.centerY);
         }
         
         if (attrs.left != null)
         {
            animatorLayoutParams.marginLeft = Integer.parseInt(attrs.left);
         }
         
         if (attrs.top != null)
         {
            animatorLayoutParams.marginTop = Integer.parseInt(attrs.top);
         }
         
         if (attrs.right != null)
         {
            animatorLayoutParams.marginRight = Integer.parseInt(attrs.right);
         }
         
         if (attrs.bottom != null)
         {
            animatorLayoutParams.marginBottom = Integer.parseInt(attrs.bottom);
         }
   
         // Unlike the optional fields above, layout_width and layout_height must be present
         // integers.
         animatorLayoutParams.width = Integer.parseInt(attrs.layoutWidth);
         animatorLayoutParams.height = Integer.parseInt(attrs.layoutHeight);
         
         // Reapplied so the changed offsets, margins and size take effect.
         animator.setLayoutParams(animatorLayoutParams);
         
         if (animAttrs.minFrameTime != null)
         {
            animator.setMinFrameTime(Integer.parseInt(animAttrs.minFrameTime));
         }
         
         if (animAttrs.maxFrameTime != null)
         {
            animator.setMaxFrameTime(Integer.parseInt(animAttrs.maxFrameTime));
         }
         
         if (animAttrs.translateX != null)
         {
            animator.setTranslateX(Integer.parseInt(animAttrs.translateX));
         }
         
         if (animAttrs.translateY != null)
         {
            animator.setTranslateY(Integer.parseInt(animAttrs.translateY));
         }
         
         if (animAttrs.translateXRelativeParent != null)
         {
            animator.setTranslateXRelativeParent(Float.parseFloat(animAttrs.translateXRelativeParent));
         }
         
         if (animAttrs.translateYRelativeParent != null)
         {
            animator.setTranslateYRelativeParent(Float.parseFloat(animAttrs.translateYRelativeParent));
         }
         
         if (animAttrs.translateDuration != null)
         {
            animator.setTranslateDuration(Integer.parseInt(animAttrs.translateDuration));
         }
         
         if (animAttrs.translateStartDelay != null)
         {
            animator.setTranslationStartDelay(Integer.parseInt(animAttrs.translateStartDelay));
         }
         
         if (animAttrs.translationReversable != null)
         {
            animator.setTranslationReversable(Boolean.parseBoolean(animAttrs.translationReversable));
         }
         
         if (animAttrs.rotationFromDegrees != null)
         {
            animator.setRotationFromDegrees(Integer.parseInt(animAttrs.rotationFromDegrees));
         }
         
         if (animAttrs.rotationToDegrees != null)
         {
            animator.setRotationToDegrees(Integer.parseInt(animAttrs.rotationToDegrees));
         }
         
         if (animAttrs.rotationPivotX != null)
         {
            animator.setRotationPivotX(Float.parseFloat(animAttrs.rotationPivotX));
         }
         
         if (animAttrs.rotationPivotY != null)
         {
            animator.setRotationPivotY(Float.parseFloat(animAttrs.rotationPivotY));
         }
         
         if (animAttrs.rotationDuration != null)
         {
            animator.setRotationDuration(Integer.parseInt(animAttrs.rotationDuration));
         }
         
         if (animAttrs.rotationReversable != null)
         {
            animator.setRotationReversable(Boolean.parseBoolean(animAttrs.rotationReversable));
         }  
         
         if (animAttrs.isPlayerMarker != null)
         {
            animator.setIsPlayerMarker(Boolean.parseBoolean(animAttrs.isPlayerMarker));
         }
         
         // Both values are the raw attribute strings, and either may be null. loadFrames uses the
         // size just applied to the layout params.
         animator.setFramesDurations(animAttrs.framesDurations);
         animator.loadFrames(animAttrs.frames, animatorLayoutParams.width, animatorLayoutParams.height);
         
         animator.setParentZoneLayout(this);         
         
         MapActivityInterface mapActivity = (MapActivityInterface)getContext();
         mapActivity.getAnimationController().addAnimator(animator);
         
         // Advances only on success, so animator elements fill template slots in document order.
         mapAnimatorIndex++;
      }
   }

   /**
    * Rebuilds the three star views under a level button, all tagged "<levelID>-star". Star i shows
    * as active when the level's high-score star count exceeds i; for example, 2 stars gives
    * active, active, inactive. Old stars are removed first, so calling this again doesn't stack
    * duplicates.
    */
   private static void addLevelStars(MapActivityInterface mapActivity, View button)
   {
      if(button == null)
      {
         return;
      }
      removeStarViews(button);
      int levelID = Integer.parseInt((String)button.getTag());
      String starViewTag = levelID + "-star";
      int numStars = ToonInGameJNI.getLevelStarsForHighScore(levelID);
      ImageView starView = null;
      ImageLayout frameLayout = (ImageLayout) button.getParent();
      ImageLayoutParams buttonLayoutParams = (ImageLayoutParams) button.getLayoutParams();
      for(int i=0; i<3; i++)
      {
         starView = new ImageView(mapActivity.getActivity());
         
         if(numStars > i)
         {
            starView.setImageResource(R.drawable.star_active);
         }
         else
         {
            starView.setImageResource(R.drawable.star_deactive);
         }
         
         starView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
         starView.setTag(starViewTag);
         
         frameLayout.addView(starView);
         
         ImageLayoutParams starLayoutParams = (ImageLayoutParams) starView.getLayoutParams();
         if(i==0)
         {
            // For a button 100 wide, the three stars sit at x offsets -25, +4 and +34 from the
            // button centre, with the middle one 4 lower than the outer two.
            starLayoutParams.offsetX = (buttonLayoutParams.offsetX - (int)(buttonLayoutParams.width * 0.25212768f));
            starLayoutParams.offsetY = buttonLayoutParams.offsetY + 13;
         }
         else if(i==1)
         {
            starLayoutParams.offsetX = (buttonLayoutParams.offsetX + (int)(buttonLayoutParams.width * 0.047872342f));
            starLayoutParams.offsetY = buttonLayoutParams.offsetY + 17;
         }
         else
         {
            starLayoutParams.offsetX = (buttonLayoutParams.offsetX + (int)(buttonLayoutParams.width * 0.34787235f));
            starLayoutParams.offsetY = buttonLayoutParams.offsetY + 13;
         }
         starView.setLayoutParams(starLayoutParams);
         
         if(ToonInGameJNI.isLevelJustCompleted(levelID))
         {
            // Grows each star from 1x to 2x around the fixed point (10,10). The starts are
            // staggered at 2000, 2330 and 2660 so the stars pop one after another, each lasting
            // 330.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 2, 1, 2, 10, 10);
            scaleAnimation.setStartOffset(2000 + (330 * i));
            scaleAnimation.setDuration(330);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener()
            {
               @Override
               public void onAnimationStart(Animation animation)
               {
               }

               @Override
               public void onAnimationRepeat(Animation animation)
               {
               }

               @Override
               public void onAnimationEnd(Animation animation)
               {
               }
            });
            starView.startAnimation(scaleAnimation);
         }
      }
   }
   
   private void setLevelClickListener(final MapActivityInterface mapActivity, View button, final int levelIndex)
   {
      // The listener passes on whatever index it was given; setupLevelButton supplies the level
      // ID.
      button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { mapActivity.onLevelSelected(levelIndex); } });
      UIUtils.setupButton(button);
   }

   /**
    * Applies one LevelState to a button. The state picks the visibility, clickability and the node
    * image, which is the red variant for long-run levels. Only AVAILABLE shows the level ordinal,
    * attaches the click listener and draws stars. HIDDEN still loads the inactive image, so the
    * button looks right if it becomes visible later.
    */
   private void setupLevelButton(MapActivityInterface mapActivity, AlravanButton button, LevelState state)
   {
      int levelID = Integer.parseInt((String)button.getTag());
      if (state == LevelState.AVAILABLE)
      {
         if(ToonInGameJNI.isLongRunLevel(levelID))
         {
            Picasso.with(mapActivity.getActivity()).load(R.drawable.levelnode_active_red).into(button);
         }
         else
         {
            Picasso.with(mapActivity.getActivity()).load(R.drawable.levelnode_active).into(button);
         }
         button.setVisibility(View.VISIBLE);
         button.setText("" + ToonInGameJNI.getLevelOrdinal(levelID));
         setLevelClickListener(mapActivity, button, levelID);
         UIUtils.showEnabled(button);
         button.setClickable(true);
         addLevelStars(mapActivity, button);
      }
      else if (state == LevelState.UNAVAILABLE)
      {
         button.setVisibility(View.VISIBLE);
         if(ToonInGameJNI.isLongRunLevel(levelID))
         {
            Picasso.with(mapActivity.getActivity()).load(R.drawable.levelnode_deactive_red).into(button);
         }
         else
         {
            Picasso.with(mapActivity.getActivity()).load(R.drawable.levelnode_deactive).into(button);
         }
         button.setText("");
         button.setClickable(false);
         disableButton(button);
      }
      else if (state == LevelState.HIDDEN)
      {
         button.setVisibility(View.GONE);
         if(ToonInGameJNI.isLongRunLevel(levelID))
         {
            Picasso.with(mapActivity.getActivity()).load(R.drawable.levelnode_deactive_red).into(button);
         }
         else
         {
            Picasso.with(mapActivity.getActivity()).load(R.drawable.levelnode_deactive).into(button);
         }
         button.setClickable(false);
         disableButton(button);
      }
      else
      {
         Log.w("LevelButtons", "Unknown LevelState passed to setupLevelButton: " + state.toString());
      }
   }

   /**
    * Reads the root element, which must be named after this class and carry imageFileName,
    * imageWidth and imageHeight. It requests the map image and then hands each direct child
    * element to a handler chosen by its name. Every handler must leave the parser on that child's
    * END_TAG; the loop's next() then moves past it, and the loop ends at the root's END_TAG.
    */
   private void parseZoneLayout(XmlPullParser parser) throws IOException, XmlPullParserException
   {
      parser.require(XmlPullParser.START_TAG, null, "biz.obralin.toonrunner.ZoneLayout");
      String baseImageName = parser.getAttributeValue(null, "imageFileName");
      
      int imageWidth = Integer.parseInt(parser.getAttributeValue(null, "imageWidth"));
      int imageHeight = Integer.parseInt(parser.getAttributeValue(null, "imageHeight"));
      // Stored for onBitmapLoaded, which passes them to setImageDrawable along with the decoded
      // bitmap.
      this.imageWidth = imageWidth;
      this.imageHeight = imageHeight;
      long heapSize = MemoryInfo.getHeapSizeMb();
      // In the downsampling case the declared size goes to the loader; otherwise 0,0 is passed.
      if((AlravanExperiments.getExperiment("lt_map_downsample") == 2 && heapSize <= 128 )
           || (AlravanJNI.isTitan()&&System.getProperty("os.name").equals("qnx")) )
      {
         Log.w(TAG, "Small Heap Size (Downsampling Map): " + heapSize);
         MeldelixCrashManager.leaveBreadcrumb("Downsampling Map For HeapSize: " + heapSize);
         PatchingUtils.populateWithImage(getContext(), baseImageName, this, imageWidth, imageHeight);
      }
      else
      {
         PatchingUtils.populateWithImage(getContext(), baseImageName, this, 0, 0);
      }
      
      while (parser.next() != XmlPullParser.END_TAG)
      {
         if (parser.getEventType() != XmlPullParser.START_TAG)
         {
            continue;
         }
         String name = parser.getName();
         if (name.equals("com.meldelix.alravan.AlravanImageView"))
         {
            parseAlravanImageView(parser);
         }
         else if (name.equals("ImageView"))
         {
            parseImageView(parser);
         }
         else if (name.equals("com.meldelix.alravan.AlravanButton"))
         {
            parseAlravanButton(parser);
         }
         else if (name.equals("ImageButton"))
         {
            parseImageButton(parser);
         }
         else if (name.equals("biz.obralin.toonrunner.animation.MapAnimator"))
         {
            parseMapAnimator(parser);
         }
         else if (name.equals("View")) // Used for Zone specific properties.
         {
            parseView(parser);
         }
         else
         {
            // Elements of any other name are consumed whole, including their children, so the loop
            // stays aligned.
            skipElement(parser);
         }
      }
   }
   
   /**
    * Resets all per-zone counters and flags, then collects the template's child views by id. Every
    * id must exist among this view's children, because findViewById returns null otherwise and the
    * hiding loop below would fail. loadZone calls this first, so a reused layout is configured
    * from the first template slot again.
    */
   private void findViews()
   {
      levelButtons.clear();
      mapAnimators.clear();
      templateButtonIndex = 0;
      mapAnimatorIndex = 0;
      doneMeasuringReported = false;
      previousGateVisible = false;
      nextGateVisible = false;
      
      // Reference to level button
      levelButtons.add(findViewById(R.id.lvlBtn1));
      levelButtons.add(findViewById(R.id.lvlBtn2));
      levelButtons.add(findViewById(R.id.lvlBtn3));
      levelButtons.add(findViewById(R.id.lvlBtn4));
      levelButtons.add(findViewById(R.id.lvlBtn5));
      levelButtons.add(findViewById(R.id.lvlBtn6));
      levelButtons.add(findViewById(R.id.lvlBtn7));
      levelButtons.add(findViewById(R.id.lvlBtn8));
      levelButtons.add(findViewById(R.id.lvlBtn9));
      levelButtons.add(findViewById(R.id.lvlBtn10));
      levelButtons.add(findViewById(R.id.lvlBtn11));
      levelButtons.add(findViewById(R.id.lvlBtn12));
      levelButtons.add(findViewById(R.id.lvlBtn13));
      levelButtons.add(findViewById(R.id.lvlBtn14));
      levelButtons.add(findViewById(R.id.lvlBtn15));
      
      // Reference to zone gate
      previousGate = findViewById(R.id.zonegate_1);
      nextGate = findViewById(R.id.zonegate_2);
      
      // Reference to Map Animators
      mapAnimators.add(findViewById(R.id.zone_anim_1));
      mapAnimators.add(findViewById(R.id.zone_anim_2));
      mapAnimators.add(findViewById(R.id.zone_anim_3));
      mapAnimators.add(findViewById(R.id.zone_anim_4));
      mapAnimators.add(findViewById(R.id.zone_anim_5));
      mapAnimators.add(findViewById(R.id.zone_anim_6));
      
      // Hide the map animators initially
      for (View anim : mapAnimators)
      {
         // Nothing here makes them visible again; applyMapAnimatorAttributes only changes layout
         // and animation settings.
         anim.setVisibility(View.INVISIBLE);
      }
      
      // Both gates start hidden. Only gates named in the layout file are ever handed out by the
      // getters.
      previousGate.setVisibility(View.INVISIBLE);
      nextGate.setVisibility(View.INVISIBLE);
   }
   
   private void disableButton(View button)
   {
      button.setOnClickListener(null);
      UIUtils.showDisabled(button);
   }

   /**
    * The element must be empty: nextTag then has to reach its END_TAG directly, or the require
    * call fails. The same holds for plain ImageView, AlravanButton and ImageButton elements.
    */
   private void parseAlravanImageView(XmlPullParser parser) throws IOException, XmlPullParserException
   {
      parser.require(XmlPullParser.START_TAG, null, "com.meldelix.alravan.AlravanImageView");
      ZoneLayoutAttributes attrs = parseZoneAttributes(parser);
      setTemplateImageView(attrs);
      parser.nextTag();
      parser.require(XmlPullParser.END_TAG, null, "com.meldelix.alravan.AlravanImageView");
   }

   /**
    * Removes the views carrying this button's star tag from the button's parent. Matches are
    * collected first and removed afterwards, because removing inside the index loop would shift
    * later children down and skip some of them.
    */
   private static void removeStarViews(View button)
   {
      if(button == null)
      {
         return;
      }
      int levelID = Integer.parseInt((String)button.getTag());
      String starViewTag = levelID + "-star";
      ImageLayout frameLayout = (ImageLayout) button.getParent();
      ArrayList<View> imageViewsToBeDeleted = new ArrayList<View>(3);
      for(int i=0; i<frameLayout.getChildCount(); i++)
      {
         View childView = frameLayout.getChildAt(i);
         if(childView.getTag() != null && childView.getTag().equals((Object)starViewTag))
         {
            imageViewsToBeDeleted.add(childView);
         }
      }
      
      for(View starImageView : imageViewsToBeDeleted)
      {
         frameLayout.removeView(starImageView);
      }
   }

   private void parseImageView(XmlPullParser parser) throws IOException, XmlPullParserException
   {
      parser.require(XmlPullParser.START_TAG, null, "ImageView");
      ZoneLayoutAttributes attrs = parseZoneAttributes(parser);
      setTemplateImageView(attrs);
      parser.nextTag();
      parser.require(XmlPullParser.END_TAG, null, "ImageView");
   }

   private void parseAlravanButton(XmlPullParser parser) throws IOException, XmlPullParserException
   {
      parser.require(XmlPullParser.START_TAG, null, "com.meldelix.alravan.AlravanButton");
      ZoneLayoutAttributes attrs = parseZoneAttributes(parser);
      setTemplateAlravanButton(attrs);
      parser.nextTag();
      parser.require(XmlPullParser.END_TAG, null, "com.meldelix.alravan.AlravanButton");
   }

   private void parseImageButton(XmlPullParser parser) throws IOException, XmlPullParserException
   {
      parser.require(XmlPullParser.START_TAG, null, "ImageButton");
      ZoneLayoutAttributes attrs = parseZoneAttributes(parser);
      setTemplateAlravanButton(attrs);
      parser.nextTag();
      parser.require(XmlPullParser.END_TAG, null, "ImageButton");
   }

   /**
    * Both attribute sets are read while the parser is still on the START_TAG. skipElement then
    * consumes any nested content up to this element's END_TAG.
    */
   private void parseMapAnimator(XmlPullParser parser) throws IOException, XmlPullParserException
   {
      parser.require(XmlPullParser.START_TAG, null, "biz.obralin.toonrunner.animation.MapAnimator");
      
      // Both the layout and the map animator attributes come from the same element
      ZoneLayoutAttributes attrs = parseZoneAttributes(parser);
      ZoneLayoutMapAnimatorAttributes animAttrs =  parseMapAnimatorAttributes(parser);
      applyMapAnimatorAttributes(attrs, animAttrs);

      skipElement(parser);
      parser.require(XmlPullParser.END_TAG, null, "biz.obralin.toonrunner.animation.MapAnimator");
      
   }

   /**
    * Handles zone-wide properties rather than a visible view. Like parseMapAnimator, it tolerates
    * nested content by skipping it.
    */
   private void parseView(XmlPullParser parser) throws IOException, XmlPullParserException
   {
      parser.require(XmlPullParser.START_TAG, null, "View");
      ZonePropertiesAttributes attrs = parseZonePropertiesAttributes(parser);
      setZoneProperties(attrs);
      skipElement(parser);
      parser.require(XmlPullParser.END_TAG, null, "View");
   }

   /**
    * Any attribute absent from the element comes back as null. Callers treat null as "keep the
    * template value", except for the fields they require.
    */
   private ZoneLayoutAttributes parseZoneAttributes(XmlPullParser parser)
   {
      ZoneLayoutAttributes attrs = new ZoneLayoutAttributes();
      attrs.id = parser.getAttributeValue(null, "id");
      attrs.tag = parser.getAttributeValue(null, "tag");
      attrs.text = parser.getAttributeValue(null, "text");
      attrs.layoutWidth = parser.getAttributeValue(null, "layout_width");
      attrs.layoutHeight = parser.getAttributeValue(null, "layout_height");
      attrs.centerX = parser.getAttributeValue(null, "layout_centerX");
      attrs.centerY = parser.getAttributeValue(null, "layout_centerY");
      attrs.left = parser.getAttributeValue(null, "layout_left");
      attrs.top = parser.getAttributeValue(null, "layout_top");
      attrs.right = parser.getAttributeValue(null, "layout_right");
      attrs.bottom = parser.getAttributeValue(null, "layout_bottom");
      attrs.imageFileName = parser.getAttributeValue(null, "imageFileName");
      
      return attrs;
   }
   
   private ZoneLayoutMapAnimatorAttributes parseMapAnimatorAttributes(XmlPullParser parser)
   {
      ZoneLayoutMapAnimatorAttributes attrs = new ZoneLayoutMapAnimatorAttributes();
      attrs.frames = parser.getAttributeValue(null, "animation_frames");
      attrs.framesDurations = parser.getAttributeValue(null, "animation_framesDurations");
      attrs.framesReversable = parser.getAttributeValue(null, "animation_framesReversable");
      attrs.delayFramesAfterTranslation = parser.getAttributeValue(null, "animation_delayFramesAfterTranslation");
      attrs.minFrameTime = parser.getAttributeValue(null, "animation_minFrameTime");
      attrs.maxFrameTime = parser.getAttributeValue(null, "animation_maxFrameTime");
      attrs.translateX = parser.getAttributeValue(null, "animation_translateX");
      attrs.translateY = parser.getAttributeValue(null, "animation_translateY");
      attrs.translateXRelativeParent = parser.getAttributeValue(null, "animation_translateXRelativeParent");
      attrs.translateYRelativeParent = parser.getAttributeValue(null, "animation_translateYRelativeParent");
      attrs.translateDuration = parser.getAttributeValue(null, "animation_translateDuration");
      attrs.translateStartDelay = parser.getAttributeValue(null, "animation_translateStartDelay");
      attrs.translationReversable = parser.getAttributeValue(null, "animation_translationReversable");
      attrs.rotationFromDegrees = parser.getAttributeValue(null, "animation_rotationFromDegrees");
      attrs.rotationToDegrees = parser.getAttributeValue(null, "animation_rotationToDegrees");
      attrs.rotationPivotX = parser.getAttributeValue(null, "animation_rotationPivotX");
      attrs.rotationPivotY = parser.getAttributeValue(null, "animation_rotationPivotY");
      attrs.rotationDuration = parser.getAttributeValue(null, "animation_rotationDuration");
      attrs.rotationReversable = parser.getAttributeValue(null, "animation_rotationReversable");
      attrs.isPlayerMarker = parser.getAttributeValue(null, "is_player_marker");
      
      return attrs;
   }
   
   private ZonePropertiesAttributes parseZonePropertiesAttributes(XmlPullParser parser)
   {
      ZonePropertiesAttributes attrs = new ZonePropertiesAttributes();
      attrs.centerX = parser.getAttributeValue(null, "layout_centerX");
      attrs.centerY = parser.getAttributeValue(null, "layout_centerY");
      attrs.zoneUnlockImage = parser.getAttributeValue(null, "zone_unlock_image");
      attrs.mapPlayerFrames = parser.getAttributeValue(null, "zone_map_player_frames");
      attrs.mapPlayerFramesDurations = parser.getAttributeValue(null, "zone_map_player_framesDurations");
      attrs.mapPlayerMinFrameTime = parser.getAttributeValue(null, "zone_map_player_minFrameTime");
      attrs.mapPlayerMaxFrameTime = parser.getAttributeValue(null, "zone_map_player_maxFrameTime");
      
      return attrs;
   }

   /**
    * Consumes the current element and all its descendants, counting nesting depth. For <a><b/></a>
    * the depth goes 1, 2, 1, 0, and the method stops on </a>. The caller must be on a START_TAG,
    * or it throws IllegalStateException.
    */
   private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException
   {
      if (parser.getEventType() != XmlPullParser.START_TAG)
      {
         throw new IllegalStateException();
      }
      int depth = 1;
      while (depth != 0)
      {
         switch (parser.next())
         {
         case XmlPullParser.END_TAG:
            depth--;
            break;
         case XmlPullParser.START_TAG:
            depth++;
            break;
         }
      }
   }
   
   /**
    * The tag attribute must be present. "patchinfo" only records a centre point, and every other
    * image element configures a zone gate.
    */
   private void setTemplateImageView(ZoneLayoutAttributes attrs)
   {
      if (attrs.tag.equals("patchinfo"))
      {
         setTemplatePatchInfo(attrs);
      }
      else
      {
         setTemplateZoneGate(attrs);
      }
   }

   /**
    * Buttons are configured in the order they appear in the file. The tag becomes the level ID
    * that setupLevelButtons later parses as an integer. layout_centerX and layout_centerY are
    * required here.
    */
   private void setTemplateAlravanButton(ZoneLayoutAttributes attrs)
   {
      if (templateButtonIndex >= levelButtons.size())
      {
         Log.w("ZoneLayout", "Zone had more image buttons (for levels) than map_zone_template.xml had.");
      }
      else
      {
         AlravanButton button = (AlravanButton)levelButtons.get(templateButtonIndex);
         ImageLayoutParams buttonLayoutParams = (ImageLayoutParams) button.getLayoutParams();
         buttonLayoutParams.offsetX = Integer.parseInt(attrs.centerX);
         buttonLayoutParams.offsetY = Integer.parseInt(attrs.centerY);
         button.setTag(attrs.tag);
         button.setText(attrs.text);
         button.setLayoutParams(buttonLayoutParams);
         templateButtonIndex++;
      }
   }

   private void setTemplatePatchInfo(ZoneLayoutAttributes attrs)
   {
      // These fallbacks, 200 and 30, apply only to whichever coordinate the element omits.
      int centerX = 200;
      int centerY = 30;
      
      if (attrs.centerX != null)
      {
         centerX = Integer.parseInt(attrs.centerX);
      }
      if (attrs.centerY != null)
      {
         centerY = Integer.parseInt(attrs.centerY);
      }
      
      patchInfoCenter = new Point(centerX, centerY);
   }

   private void setTemplateZoneGate(ZoneLayoutAttributes attrs)
   {
      // layout_width and layout_height are required for gates too, and the gate image is loaded at
      // that size.
      View gate; 
      // Gate elements need an id. An id ending in "_1" configures the view held in previousGate
      // (zonegate_1); any other id configures nextGate. Whichever gate is used is marked as present.
      if (attrs.id.endsWith("_1"))
      {
         gate = (ImageView)previousGate;
         previousGateVisible = true;
      }
      
      else
      {
         gate = (ImageView)nextGate;
         nextGateVisible = true;
      }
      
      ImageLayoutParams layoutParams = (ImageLayoutParams) gate.getLayoutParams();
      
      if (attrs.centerX != null) // Layout parameters
      {
         layoutParams.offsetX = Integer.parseInt(attrs.centerX);
      }
      
      if (attrs.centerY != null)
      {
         layoutParams.offsetY = Integer.parseInt(attrs.centerY);
      }
      
      if (attrs.left != null)
      {
         layoutParams.marginLeft = Integer.parseInt(attrs.left);
      }
      
      if (attrs.top != null)
      {
         layoutParams.marginTop = Integer.parseInt(attrs.top);
      }
      
      if (attrs.right != null)
      {
         layoutParams.marginRight = Integer.parseInt(attrs.right);
      }
      
      if (attrs.bottom != null)
      {
         layoutParams.marginBottom = Integer.parseInt(attrs.bottom);
      }

      layoutParams.width = Integer.parseInt(attrs.layoutWidth);
      layoutParams.height = Integer.parseInt(attrs.layoutHeight);
      
      gate.setLayoutParams(layoutParams);
      
      // image filename
      if (attrs.imageFileName != null)
      {
         PatchingUtils.populateWithImage(getContext(), attrs.imageFileName, (ImageView)gate, layoutParams.width, layoutParams.height);
      }
      Log.v(TAG, "Set Zone Gate at: (" + layoutParams.offsetX + "," + layoutParams.offsetY + ")");
   }

   /**
    * Each property changes only when its attribute is present, so earlier values survive
    * otherwise. The lists are split on a literal "|", which is escaped because split takes a
    * regex: "a.png|b.png" gives two frames, and "100|200" gives durations 100 and 200.
    */
   private void setZoneProperties(ZonePropertiesAttributes attrs)
   {
      
      if (attrs.zoneUnlockImage != null) // Zone unlock image
      {
         zoneUnlockImage = attrs.zoneUnlockImage;
      }
      
      if (attrs.mapPlayerFrames != null) // Map player frames
      {
         mapPlayerFrames.clear();
         for (String frame : attrs.mapPlayerFrames.split("\\|"))
         {
            mapPlayerFrames.add(frame);
         }
      }
      
      if (attrs.mapPlayerFramesDurations != null) // Map player frame durations
      {
         mapPlayerFramesDurations.clear();
         for (String duration : attrs.mapPlayerFramesDurations.split("\\|"))
         {
            mapPlayerFramesDurations.add(Integer.parseInt(duration));
         }
      }
      
      if (attrs.mapPlayerMinFrameTime != null) // Min frame time
      {
         mapPlayerMinFrameTime = Integer.parseInt(attrs.mapPlayerMinFrameTime);
      }
      
      if (attrs.mapPlayerMaxFrameTime != null) // Max frame time
      {
         mapPlayerMaxFrameTime = Integer.parseInt(attrs.mapPlayerMaxFrameTime);
      }
      
      if (attrs.centerX != null && attrs.centerY != null)
      {
         zoneMarkerCenter = new Point(Integer.parseInt(attrs.centerX), Integer.parseInt(attrs.centerY));
      }
   }
   
   /**
    * Returns the view's offsetX and offsetY, which the handlers above set from layout_centerX and
    * layout_centerY. A null view or missing params gives (0,0) after logging an error.
    */
   public Point getLevelScreenPosition(View levelView)
   {
      Point levelPosition = new Point(0,0);
      
      if (levelView == null) {
            Log.e(TAG, "Cannot retrieve screen position for null view");
      } 
      else
      {
         ImageLayoutParams levelButtonLayoutParams = (ImageLayoutParams) levelView.getLayoutParams();
         
         if (levelButtonLayoutParams != null)
         {
            levelPosition = new Point(levelButtonLayoutParams.offsetX, levelButtonLayoutParams.offsetY);
            Log.v(TAG, "Retrieved Screen Position For View: " + levelPosition.toString());
         }
         else
         {
            Log.e(TAG, "Can't get levelButtonLayoutParams for view.");
         }
      }
      
      return levelPosition;  
   }
   
   /**
    * Maps a 1-based level number onto the buttons cyclically. With 15 buttons, level 17 gives (16
    * % 15) = 1, the second button. Level 0 gives -1, which getLevelButtonView logs before
    * returning the first button.
    */
   public View getWrappedLevelButtonView(int level)
   {
      final int index = (level - 1) % levelButtons.size();
      return getLevelButtonView(index);
   }
   
   public void removeLayoutListener()
   {
      getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
   }

   /**
    * Set from the root element in parseZoneLayout and read by onBitmapLoaded.
    */
   private int imageWidth = 0;
   private int imageHeight = 0;
   @Override
   public void onBitmapLoaded(Bitmap arg0, Picasso.LoadedFrom arg1)
   {
      // Registered before the drawable is set so the listener is in place for the layout that
      // follows the new image.
      getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
      setImageDrawable(new BitmapDrawable(getResources(), arg0), imageWidth, imageHeight);
   }
   
   @Override
   public void onBitmapFailed(Drawable arg0)
   {
   }
   
   // Relayouts the map animators once the loaded map image has been laid out.
   final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
   { 
       public void onGlobalLayout()
       { 
         // Unregisters first, so the animator bounds are refreshed once per loaded bitmap rather
         // than on every later layout.
         removeLayoutListener();
         
         ArrayList<MapAnimator> animators = ((MapActivityInterface)getContext()).getAnimationController().getAnimators();
         for (MapAnimator animator : animators)
         {
            animator.updateBounds(0, 0, 0, 0, -1, -1);
         }
         
         // Marks this view to be measured and laid out again with the updated animator bounds.
         forceLayout();
       }
   };

   /**
    * Does nothing in edit mode, so zone and the view lists stay unset there. Otherwise findViews
    * always runs. An empty or disabled layout file therefore leaves every template view in its
    * default state and both gates hidden. XML and IO failures are logged, and views configured
    * before the failure keep their settings. The stream is closed in the finally block either way.
    */
   public void loadZone(Zone zone)
   {
      if(!this.isInEditMode())
      {
        this.zone = zone;
        this.findViews();
        InputStream is = null;
  
        String layoutFile = zone.getLayoutFile();
        if (!TextUtils.isEmpty(layoutFile) && zone.isLayoutEnabled())
        {
          try
          {
            is = PatchingUtils.openPatchOrAssetFile(layoutFile);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "UTF-8");
            // Moves to the root START_TAG that parseZoneLayout's require call expects.
            parser.nextTag();
            parseZoneLayout(parser);
          }
          catch (XmlPullParserException e)
          {
            Log.e("ZoneLayout", e.getMessage());
          }
          catch (IOException e)
          {
            Log.e("ZoneLayout", e.getMessage());
          }
          finally
          {
            try
            {
               if (is != null)
               {
                  is.close();
               }
            }
            catch (IOException e)
            {
               Log.e("ZoneLayout", e.getMessage());
            }
          }
        }

      }
   }

   /**
    * Out-of-range indexes are logged and answered with the first button, so the list must not be
    * empty.
    */
   public View getLevelButtonView(int levelIndex)
   {
      View levelView;
      if ((levelIndex >= 0) && (levelIndex < levelButtons.size()))
      {
         levelView = levelButtons.get(levelIndex);
      }
      else
      {
         Log.e(TAG, "getLevelButtonView Unexpected level index: " + levelIndex);
         levelView = levelButtons.get(0);
      }
      return levelView;
   }

   @Override
   public void onPrepareLoad(Drawable arg0)
   {
   }

   /**
    * After setupLevelButtons has trimmed the list, this is the zone's last configured button.
    */
   public View getFinalLevelButtonView()
   {
      return levelButtons.get(levelButtons.size() - 1);
   }

   public List<String> getMapPlayerFrames()
   {
      return mapPlayerFrames;
   }

   public List<Integer> getMapPlayerFramesDurations()
   {
      return mapPlayerFramesDurations;
   }

   public int getMapPlayerMaxFrameTime()
   {
      return mapPlayerMaxFrameTime;
   }

   public int getMapPlayerMinFrameTime()
   {
      return mapPlayerMinFrameTime;
   }

   /**
    * Returns null unless the layout file configured this gate.
    */
   public View getNextZoneGate()
   {
      View gate = null;
      if (nextGateVisible)
      {
         gate = nextGate;
      }
      
      return gate;
   }

   public int getNumLevels()
   {
      return levelButtons.size();
   }

   public Point getPatchInfoCenter()
   {
      return patchInfoCenter;
   }

   public View getPreviousZoneGate()
   {
      View gate = null;
      if (previousGateVisible)
      {
         gate = previousGate;
      }
      return gate;
   }

   /**
    * Valid only after loadZone outside edit mode, since that is where zone is set.
    */
   public int getZoneId()
   {
      return zone.getId();
   }

   public Point getZoneMarkerCenter()
   {
      return zoneMarkerCenter;
   }

   public String getZoneUnlockImage()
   {
      return zoneUnlockImage;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      if (isInEditMode())
      {
         return;
      }
      // The map is told once per loaded zone, after the first measure with the map image in
      // place, that it can place its buttons and markers.
      if (!doneMeasuringReported && getImageWidth() > 0)
      {
         doneMeasuringReported = true;
         // Posted so the callback runs after the current measure pass. The attach check skips the
         // callback if the view has been detached before the post runs.
         post(new Runnable() { public void run() { if (isAttachedToWindow()) ((MapActivityInterface)getContext()).onZoneLayoutDoneMeasuring(ZoneLayout.this); } });
      }
   }

   /**
    * Does nothing for a gate the layout didn't configure, so an unused gate stays invisible.
    */
   public void setNextZoneGateVisibility(int visibility)
   {
      View nextZoneGate = getNextZoneGate();
      if (nextZoneGate != null)
      {
         nextZoneGate.setVisibility(visibility);
      }
   }

   public void setPreviousZoneGateVisibility(int visibility)
   {
      View previousZoneGate = getPreviousZoneGate();
      if (previousZoneGate != null)
      {
         previousZoneGate.setVisibility(visibility);
      }
   }

   /**
    * Sets every level button from native game state, reading the first incomplete level and the
    * objective once per call. Invalid IDs and zones beyond the playable count are hidden, and
    * locked zones are unavailable. Completed levels and the first incomplete one are available,
    * and the rest are unavailable; for example, with levels 1-3 complete, 1-4 are available. A run
    * of untagged template buttons past templateButtonIndex is hidden and removed.
    */
   public void setupLevelButtons(MapActivityInterface mapActivity)
   {
      int firstIncompleteLevel = ToonInGameJNI.getFirstIncompleteLevel();
      String shindigObjective = ToonInGameJNI.getShindigObjective();
      
      for (int levelButtonIndex = 0; levelButtonIndex < getNumLevels(); levelButtonIndex++)
      {
         AlravanButton levelButton = (AlravanButton) getLevelButtonView(levelButtonIndex);
         
         if (levelButton.getTag() == null)
         {
            if (levelButtonIndex < templateButtonIndex)
            {
               break;
            }
            else
            {
               // This is unexpected - the map template has more level buttons than the zone does.
               int numAlravanButtons = getNumLevels();
               // With 12 configured buttons, indexes 14 down to 12 are hidden and disabled here
               // and then removed below. Going in descending order keeps the remaining indexes
               // valid during removal.
               for (int buttonIndex = numAlravanButtons - 1; buttonIndex >= templateButtonIndex; --buttonIndex)
               {
                  AlravanButton button = (AlravanButton) getLevelButtonView(buttonIndex);
                  button.setVisibility(View.GONE);
                  button.setClickable(false);
                  disableButton(button);
               }
               for (int buttonIndex = numAlravanButtons - 1; buttonIndex >= templateButtonIndex; --buttonIndex)
               {
                  levelButtons.remove(buttonIndex);
               }
               // The loop would stop anyway, because getNumLevels now equals the index reached.
               break;
            }
         }

         int levelID = Integer.parseInt((String)levelButton.getTag());
         if(!ToonInGameJNI.isLevelIdValid(levelID))
         {
            setupLevelButton(mapActivity, levelButton, LevelState.HIDDEN);
         }
         else
         {
             int levelZone = ToonInGameJNI.getLevelZoneId(levelID);
             if (levelZone > AlravanConfigManager.getNumberOfZonesPlayable())
             {
                setupLevelButton(mapActivity, levelButton, LevelState.HIDDEN);
             }
             else if (!ToonInGameJNI.getZoneUnlocked(levelZone))
             {
                setupLevelButton(mapActivity, levelButton, LevelState.UNAVAILABLE);
             }
             else if (ToonInGameJNI.isLevelCompleted(levelID) || (levelID == firstIncompleteLevel))
             {
                setupLevelButton(mapActivity, levelButton, LevelState.AVAILABLE);
             }
             else    
             {
                setupLevelButton(mapActivity, levelButton, LevelState.UNAVAILABLE);
             }
             
             if(shindigObjective.length() > 0)
             {
                updateEventIcon(mapActivity.getActivity(), levelButton, shindigObjective, ToonInGameJNI.getTotalShindigUncollectedCount(levelID));
             }
             
             // Runs after setupLevelButton, so addLevelStars has already read isLevelJustCompleted
             // during this pass.
             if(ToonInGameJNI.isLevelCompleted(levelID) && ToonInGameJNI.isLevelJustCompleted(levelID))
             {
                ToonInGameJNI.resetLevel(levelID);
             }    
         }
      }
   }
   
   // Rocks the event icon back and forth between two tilt angles.
   private static void turnOnEventIcon(final View eventIcon)
   {
      // Each swing targets +23 or -23 degrees, the opposite sign of the current tilt. From rest at
      // 0, the first swing goes to +23 and the next to -23. Each swing lasts 300, and
      // onAnimationEnd starts the next swing.
      int delta = 23;
      
      if(eventIcon.getRotation() > 0)
      {
         delta = -23;
      }
      
      ObjectAnimator rotationUCNoLimit = ObjectAnimator.ofFloat(eventIcon, "Rotation", (float) delta);
      rotationUCNoLimit.addListener(new Animator.AnimatorListener()
      {
         @Override
         public void onAnimationCancel(Animator animation)
         {
         }

         @Override
         public void onAnimationEnd(Animator animation)
         {
            turnOnEventIcon(eventIcon);
         }

         @Override
         public void onAnimationRepeat(Animator animation)
         {
         }

         @Override
         public void onAnimationStart(Animator animation)
         {
         }
      });
      rotationUCNoLimit.setDuration(300);
      rotationUCNoLimit.start();
   }
}
