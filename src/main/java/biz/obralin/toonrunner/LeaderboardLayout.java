/*
 * Rebuilds this layout's leaderboard rows for one level on each call to loadLeaderboard, removing
 * the old rows first. When the COPPA state check returns false, it shows at most the player's own
 * high score. Otherwise it may add an invite row at the top, chosen by an experiment and a random
 * draw. Friends' scores from the native layer follow, sorted highest first with shared ranks,
 * showing the top three and the rows near the player. Last comes an invite row or a Facebook row,
 * depending on the connection.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanExperiments;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanLinearLayout;
import com.meldelix.alravan.managers.MeldelixCrashManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.TreeMap;

public class LeaderboardLayout extends AlravanLinearLayout
{

    public LeaderboardLayout(Context context)
    {
        super(context);
    }

    /**
     * Only this constructor centers children horizontally; the one-argument constructor keeps the
     * default gravity.
     */
    public LeaderboardLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Inverts the map so values become keys, highest first. Equal values are all kept: for {a=500,
     * b=500, c=300} both a and b appear, in the map's iteration order. The result is meant for
     * iteration only; lookups by key do not work on it.
     */
    private static <K, V> TreeMap<V, K> sortByValueDescending(Map<K, V> map)
    {
        final Comparator<V> reverse = Collections.reverseOrder();
        TreeMap<V, K> sortedMap = new TreeMap<V, K>(new Comparator<V>()
        {
            public int compare(V a, V b)
            {
                int c = reverse.compare(a, b);
                // Returning 1 on a tie means a score is never treated as an existing key, so ties
                // add entries instead of replacing them, and the new entry sorts after the earlier
                // ones.
                return c != 0 ? c : 1;
            }
        });
        for (Entry<K, V> entry : map.entrySet())
        {
            sortedMap.put(entry.getValue(), entry.getKey());
        }

        return sortedMap;
    }
    
    public void loadLeaderboard(FragmentActivity activity, final int level, final String surfacing)
    {
        String userZid = AlravanJNI.getUserZid();

        // Clears rows from any earlier call, so repeated loads do not stack up.
        removeAllViews();

        // When getCoppaState returns false, only the local high score is shown, as rank 1 with the
        // bundled picture, and none of the social rows are added; a score of 0 or less adds
        // nothing.
        if(!AlravanJNI.getCoppaState())
        {
            int levelScore = ToonInGameJNI.getLevelHighScore(level);
            if(levelScore > 0)
            {
                final String youName = AlravanLocalization.Translate("you");
                RelativeLayout leaderView = (new LeaderboardItem()).createView(activity, R.drawable.bugs_profile, youName, levelScore, 1);
                addView(leaderView);
            }

            return;
        }

        boolean isFacebookInvitePointHit = false;
        if (AlravanJNI.isFacebookConnected())
        {
            // A fresh draw is made on every load, so the same level can show the top invite on one
            // load and not on the next.
            Random random = new Random();
            // nextInt(n) == 0 gives a 1 in n chance; e.g. in group 3, nextInt(10) shows the row
            // only on a draw of 0.
            int leaderExpNum = AlravanExperiments.getExperiment("lt_level_leader_invite");
            isFacebookInvitePointHit = false;
            switch (leaderExpNum)
            {
                case 0: // always show invite if user connect
                    isFacebookInvitePointHit = true;
                    break;
                case 1: // 50% +show invite if user connect,
                    isFacebookInvitePointHit = random.nextInt(2) == 0;
                    break;
                case 2: // / 25% +show invite if user connect,
                    isFacebookInvitePointHit = random.nextInt(4) == 0;
                    break;
                case 3: // / 10% +show invite if user connect,
                    isFacebookInvitePointHit = random.nextInt(10) == 0;
                    break;
                default: // no invite if user connect
                    break;
            }

            // A hit puts the invite row above the scores; a miss adds it at the bottom later on,
            // so a connected player gets one invite row either way.
            if (isFacebookInvitePointHit)
            {
                LeaderboardInviteItem inviteItem = new LeaderboardInviteItem();
                RelativeLayout leaderView = inviteItem.createView(activity);
                addView(leaderView);
            }
        }
        HashMap<String, Integer> scores = AlravanJNI.getLevelHighScores(level);
        MeldelixCrashManager.leaveBreadcrumb("LeaderboardLayout - checking scores");
        if (!scores.isEmpty())
        {
            MeldelixCrashManager.leaveBreadcrumb("LeaderboardLayout - scores is not empty");
            // userPos ends as the player's index in descending order; if the player's id is
            // absent, it ends equal to the number of scores.
            int userPos = 0;
            int curRank = 0;
            TreeMap<Integer, String> sortedScores = sortByValueDescending(scores);
            for (Entry<Integer, String> entry : sortedScores.entrySet())
            {
                if (entry.getValue().equals(userZid))
                {
                    break;
                }
                userPos++;
            }

            int pos = 0;
            // Starting above any normal score makes the first entry step curRank from 0 to 1.
            int prevScore = Integer.MAX_VALUE;
            for (Entry<Integer, String> entry : sortedScores.entrySet())
            {
                int curScore = entry.getKey();

                // Keys are descending, so every entry below the previous score steps the rank and
                // equal scores share it: scores 900, 700, 700 and 500 get ranks 1, 2, 2 and 3.
                if (curScore < prevScore)
                {
                    curRank++;
                }
                
                // Rows are added only when the player is in the first ten. Then the top three and
                // every row within three places of the player are shown: userPos 7 shows positions
                // 0-2 and 4-10, and userPos 2 shows 0-5. A userPos of 10 or more shows no score
                // rows at all.
                if (userPos < 10 && (pos < 3 || (pos >= (userPos - 3) && pos <= (userPos + 3)) ))
                {
                    String snuid = entry.getValue();
                    String friendUrl = "";
                    String friendName = "";
                    String friendSnuid = "";
                    // The player's own row keeps friendSnuid empty, so LeaderboardItem shows no
                    // gift icon on it; it uses the localized "you" name and the user's picture.
                    if (snuid.equals(userZid))
                    {
                        friendName = AlravanLocalization.Translate("you");
                        friendUrl = AlravanJNI.getUserPictureUrl();
                    }
                    else
                    {
                        // Each friend's gift id, first name and picture are looked up from the
                        // native layer by the map's id.
                        friendSnuid = AlravanJNI.getFriendSnuid(snuid);
                        friendName = AlravanJNI.getFriendFirstName(snuid);
                        friendUrl = AlravanJNI.getFriendPictureUrl(snuid);
                    }

                    LeaderboardItem leaderboardItem = new LeaderboardItem();
                    RelativeLayout leaderView = leaderboardItem
                            .createFriendView(activity, friendSnuid, friendUrl, friendName, curScore, curRank);
                    addView(leaderView);
                    if (snuid.equals(userZid))
                    {
                        scrollTo((int) leaderView.getX(), (int) leaderView.getY());
                    }
                }
                
                // pos counts every entry, shown or not, so it stays in step with userPos.
                pos++;
                prevScore = curScore;
            }

        }
        else
        {
            MeldelixCrashManager.leaveBreadcrumb("LeaderboardLayout - scores is empty");
            // With no scores from the native layer, the local high score is shown as a single rank
            // 1 row. With Facebook connected, the friend form with an empty id loads the user's
            // picture and shows no gift icon.
            int levelScore = ToonInGameJNI.getLevelHighScore(level);
            if(levelScore > 0)
            {
                final String youName = AlravanLocalization.Translate("you");
                LeaderboardItem lbItem = new LeaderboardItem();
                
                RelativeLayout leaderView;
                if( AlravanJNI.isFacebookConnected() )
                {                
                    String url = AlravanJNI.getUserPictureUrl();
                    leaderView = lbItem.createFriendView(activity, "", url, youName, levelScore, 1);
                }
                else
                {
                    leaderView = lbItem.createView(activity, R.drawable.bugs_profile, youName, levelScore, 1);
                }
                addView(leaderView);
            }
        }

        MeldelixCrashManager.leaveBreadcrumb("LeaderboardLayout - post checking scores");
        if (AlravanJNI.isFacebookConnected())
        {
            // This adds the bottom invite row only when the top one was not added earlier.
            if (!isFacebookInvitePointHit)
            {
                LeaderboardInviteItem inviteItem = new LeaderboardInviteItem();
                RelativeLayout leaderView = inviteItem.createView(activity);
                addView(leaderView);
            }
        }
        else
        {
            // Without a connection, every level except 101 ends with the Facebook row; level 101
            // gets none.
            if( level != 101 )
            {
                LeaderboardFacebookItem facebookItem = new LeaderboardFacebookItem();
                addView(facebookItem.createView(activity, surfacing));
            }
        }
    }
}
