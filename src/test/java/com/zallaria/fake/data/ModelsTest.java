/*
 * Checks the data models against the server and Gson. Three Parcelable results fetched for user 1
 * must come back equal after being put in a Bundle, written to a Parcel and read back.
 * MomentRequestBody must serialize its long id as a plain integer, and UploadImageResult must turn
 * its colour text into an opaque ARGB int.
 */
package com.zallaria.fake.data;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;
import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.common.network.api.ApiService;
import com.zallaria.fake.common.network.http.HttpClient;
import com.zallaria.fake.data.request.MomentRequestBody;
import com.zallaria.fake.data.response.FriendResult;
import com.zallaria.fake.data.response.HotTopic;
import com.zallaria.fake.data.response.MomentResult;
import com.zallaria.fake.data.response.UploadImageResult;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** data/: the Parcelable models travel in a Bundle as the server sent them. */
public class ModelsTest extends AppTestCase {

    @Test
    public void parcelableModelsSurviveABundleRoundTrip() {
        signIn("1");
        ApiService api = HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class);
        MomentResult moments = api.getUserPublishList("2", 1, 20).blockingFirst().getResult();
        List<FriendResult> friends = api.getRecommendUsersList().blockingFirst().getResult();
        List<HotTopic> topics = api.getHotTopics().blockingFirst().getResult();
        // Empty lists would make the round trip pass without testing anything, so each source must
        // have data.
        assertFalse(moments.getList().isEmpty() || friends.isEmpty() || topics.isEmpty());
        Bundle bundle = new Bundle();
        bundle.putParcelable("moments", moments);
        // putParcelableArrayList takes an ArrayList, so each list is copied into one.
        bundle.putParcelableArrayList("friends", new ArrayList<>(friends));
        bundle.putParcelableArrayList("topics", new ArrayList<>(topics));
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinds the parcel to the start; without this, readBundle would read from the end of the
        // written data.
        parcel.setDataPosition(0);
        // The test's class loader is passed so the model classes can be found when the Parcelables
        // are recreated.
        Bundle back = parcel.readBundle(getClass().getClassLoader());
        // The objects read back are new instances, so equality relies on the models' equals
        // comparing contents.
        assertEquals(moments, back.getParcelable("moments"));
        assertEquals(friends, back.getParcelableArrayList("friends"));
        assertEquals(topics, back.getParcelableArrayList("topics"));
    }

    @Test
    public void momentRequestSendsALargeIdWhole() {
        // The id must appear as bare digits, with no decimal point or exponent.
        assertEquals("{\"id\":123456789,\"pageSize\":20,\"pageNum\":1}", new Gson().toJson(new MomentRequestBody(123456789L, 20, 1)));
    }

    @Test
    public void uploadImageColourIsReadFromItsHexText() {
        // The six hex digits after 0x give the RGB part and full alpha is added, giving
        // 0xffe57373, which is negative as a Java int.
        assertEquals(0xffe57373, new UploadImageResult("u", 1, 1, "0xe57373").getColorFormat());
    }
}
