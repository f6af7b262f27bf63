/*
 * Signs in as seeded user "1" and opens MainActivity. It clicks the first six drawer rows in order
 * and checks which screen each click starts, then checks the extras passed to the topic and
 * social-user screens. Finally it checks that the drawer header opens the signed-in user's own
 * profile.
 */
package com.zallaria.fake;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zallaria.fake.ui.friend.SocialUserListActivity;
import com.zallaria.fake.ui.message.MessageListActivity;
import com.zallaria.fake.ui.setting.FeedbackActivity;
import com.zallaria.fake.ui.setting.SettingsActivity;
import com.zallaria.fake.ui.topic.TopicListActivity;
import com.zallaria.fake.ui.user.RecommendUsersActivity;
import com.zallaria.fake.ui.user.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void drawerEntriesOpenTheirScreens() {
        signIn("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = main.findViewById(R.id.mainMenuList);
        Class<?>[] screens = {MessageListActivity.class, TopicListActivity.class, SocialUserListActivity.class,
                RecommendUsersActivity.class, FeedbackActivity.class, SettingsActivity.class};
        Intent[] opened = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            // setup() drives the activity to a laid-out state; a row that has not been laid out
            // gives a null holder here.
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // once and the next click starts from an empty queue.
            opened[i] = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        assertEquals("for_topic_moment", opened[1].getStringExtra("topic_usage"));
        // The social list receives the signed-in id set by signIn("1").
        assertEquals("1", opened[2].getStringExtra("user_id"));
        assertEquals("scan_friend", opened[2].getStringExtra("friend_behavior"));

        main.findViewById(R.id.navHeader).performClick();
        // After the loop the queue holds only the header's intent.
        Intent me = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), me.getComponent().getClassName());
        assertEquals("1", me.getStringExtra("user_id"));
    }
}
