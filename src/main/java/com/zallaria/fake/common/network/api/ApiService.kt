/*
 * Declares the app's HTTP endpoints for Retrofit, one annotated method per relative path. GET
 * methods pass their arguments as query parameters. Every POST method except readAllMessage sends
 * a single @Body object. Each response type is BaseResponse with the payload type as its generic
 * argument, so callers unwrap the same envelope for every call. Paged lists share the pageNum and
 * pageSize query pair, and pageSize defaults to 20.
 */
package com.zallaria.fake.common.network.api

import com.zallaria.fake.common.network.BaseResponse
import com.zallaria.fake.data.request.CommentDeleteRequest
import com.zallaria.fake.data.request.CommentLikeRequest
import com.zallaria.fake.data.request.CommentRequestBody
import com.zallaria.fake.data.request.CreateTopicRequestBody
import com.zallaria.fake.data.request.FeedbackRequestBody
import com.zallaria.fake.data.request.FindUserRequestBody
import com.zallaria.fake.data.request.MessageMultiRequestBody
import com.zallaria.fake.data.request.MessageRequestBody
import com.zallaria.fake.data.request.PhoneCodeRequestBody
import com.zallaria.fake.data.request.PhoneLoginRequestBody
import com.zallaria.fake.data.request.PostContentRequestBody
import com.zallaria.fake.data.request.PublishIdRequestBody
import com.zallaria.fake.data.request.ReportRequestBody
import com.zallaria.fake.data.request.SearchTopicRequestBody
import com.zallaria.fake.data.request.UserRequestBody
import com.zallaria.fake.data.request.WechatBindPhoneRequestBody
import com.zallaria.fake.data.request.WechatLoginRequestBody
import com.zallaria.fake.data.response.AppUpdateResult
import com.zallaria.fake.data.response.CommentsResult
import com.zallaria.fake.data.response.FollowMessageResult
import com.zallaria.fake.data.response.FriendResult
import com.zallaria.fake.data.response.HotTopic
import com.zallaria.fake.data.response.MessageResult
import com.zallaria.fake.data.response.MomentResult
import com.zallaria.fake.data.response.PhoneLoginResult
import com.zallaria.fake.data.response.RandomAvatarResult
import com.zallaria.fake.data.response.RandomNicknameResult
import com.zallaria.fake.data.response.ReportResult
import com.zallaria.fake.data.response.TokenResult
import com.zallaria.fake.data.response.UnreadMessageResult
import com.zallaria.fake.data.response.UploadImageResult
import com.zallaria.fake.data.response.User
import com.zallaria.fake.data.response.WeChatAuthResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import okhttp3.RequestBody
import io.reactivex.Observable

/**
 * Retrofit endpoint definitions with relative paths, resolved against the base URL of the Retrofit
 * instance that creates this interface. Most calls return Observable, but likeComment and giveLike
 * return a plain Call, so that instance must handle both return types.
 */
interface ApiService {

    @GET("api/notauth/login/getCustomerAvatar")
    fun generateAvatar() : Observable<BaseResponse<RandomAvatarResult>>

    @GET("api/notauth/login/getCustomerNickName")
    fun generateNickname() : Observable<BaseResponse<RandomNicknameResult>>

    /**
     * Kotlin fills in the default before Retrofit sees the call, so getUserPublishList("42", 2)
     * requests customerId=42&pageNum=2&pageSize=20.
     */
    @GET("api/publish/getCustomerPublishInfo")
    fun getUserPublishList(
            @Query("customerId") userId: String,
            @Query("pageNum") page: Int,
            @Query("pageSize") pageSize: Int = 20
    ) : Observable<BaseResponse<MomentResult>>

    /**
     * Unlike getUserPublishList, this takes no user id, only paging.
     */
    @GET("api/singleMoment/getFollowMoment")
    fun getFollowersMoments(
            @Query("pageNum") page: Int,
            @Query("pageSize") pageSize: Int = 20
    ) : Observable<BaseResponse<MomentResult>>

    /**
     * Returns the list itself rather than a paged MomentResult, so there are no page arguments.
     */
    @GET("api/moment/getRecommendMoment")
    fun getRecommendMoments() : Observable<BaseResponse<List<MomentResult.MomentList>>>

    @GET("api/star/getHotCustomerInfoList")
    fun getRecommendUsersList() : Observable<BaseResponse<List<FriendResult>>>

    /**
     * The response carries a User payload rather than Any.
     */
    @POST("api/customerInfo/updateCustomerInfo")
    fun updateUserInfo(@Body body: UserRequestBody) : Observable<BaseResponse<User>>

    @GET("api/customerInfo/getCustomerInfo")
    fun getUserInfo(@Query("customerId") userId: String) : Observable<BaseResponse<User>>

    /**
     * Plain Call rather than Observable; callers enqueue or execute it themselves.
     */
    @POST("api/pointReview/addReviewPointInfo")
    fun likeComment(@Body body: CommentLikeRequest) : Call<BaseResponse<Any>>

    /**
     * Avatar and moment uploads share one path and differ only in the last segment; both send an
     * RequestBody.
     */
    @POST("api/picture/uploadCommonPicture/avatarUrl")
    fun uploadAvatar(@Body body: RequestBody) : Observable<BaseResponse<UploadImageResult>>

    @POST("api/picture/uploadCommonPicture/common")
    fun uploadMomentImage(@Body body: RequestBody) : Observable<BaseResponse<UploadImageResult>>

    @POST("api/feedback/addCustomerFeedBackInfo")
    fun feedback(@Body body: FeedbackRequestBody) : Observable<BaseResponse<Any>>

    /**
     * Comments are paged per publishId with the same pageNum and pageSize pair as the moment
     * lists.
     */
    @GET("api/review/getPublishReviewList")
    fun getCommentsList(
            @Query("publishId") publishId: String,
            @Query("pageNum") page: Int,
            @Query("pageSize") pageSize: Int = 20
    ) : Observable<BaseResponse<CommentsResult>>

    /**
     * Followings, fans and friends come from three sibling paths under api/star. Each is keyed by
     * customerId and returns a FriendResult list.
     */
    @GET("api/star/getCustomerStarInfoList")
    fun getFollowingsList(@Query("customerId") customerId: String) : Observable<BaseResponse<List<FriendResult>>>

    @GET("api/star/getCustomerFansInfoList")
    fun getFansList(@Query("customerId") customerId: String) : Observable<BaseResponse<List<FriendResult>>>

    @GET("api/star/getCustomerFriendInfoList")
    fun getFriendsList(@Query("customerId") customerId: String) : Observable<BaseResponse<List<FriendResult>>>

    /**
     * The followed user is sent in a FindUserRequestBody, not as a query parameter.
     */
    @POST("api/star/addCustomerStarInfo")
    fun followUser(@Body body: FindUserRequestBody) : Observable<BaseResponse<Any>>

    @POST("api/report/addReportContentInfo")
    fun report(@Body body: ReportRequestBody) : Observable<BaseResponse<Any>>

    /**
     * reportType goes out as a plain integer query value, and each call returns the ReportResult
     * list for that value.
     */
    @GET("api/report/getReportRuleInfoList")
    fun getReportRulesList(@Query("reportType") reportType: Int) : Observable<BaseResponse<List<ReportResult>>>

    /**
     * sendBindingCode takes the same PhoneCodeRequestBody but posts it to a different path.
     */
    @POST("api/notauth/login/sendPhoneData")
    fun getPhoneCode(@Body body: PhoneCodeRequestBody) : Observable<BaseResponse<Any>>

    /**
     * Phone login answers with PhoneLoginResult, while the bindWxPhone flow answers with
     * TokenResult.
     */
    @POST("api/notauth/login/phoneLogin")
    fun loginByPhone(@Body body: PhoneLoginRequestBody) : Observable<BaseResponse<PhoneLoginResult>>

    @POST("api/review/addPublishReviewInfo")
    fun sendComment(@Body body: CommentRequestBody) : Observable<BaseResponse<Any>>

    @POST("api/publish/publishInfo")
    fun postWork(@Body body: PostContentRequestBody) : Observable<BaseResponse<Any>>

    @POST("api/review/deletePublishReviewInfo")
    fun deleteComment(@Body body: CommentDeleteRequest) : Observable<BaseResponse<Any>>

    @GET("api/publish/getPublishDetailInfo")
    fun getPublishDetail(@Query("publishId") publishId: String) : Observable<BaseResponse<MomentResult.MomentList>>

    /**
     * Pairs with sendBindingCode, which posts the same body type used by getPhoneCode to its own
     * path.
     */
    @POST("api/notauth/login/phoneAndUnionIdLogin")
    fun bindWxPhone(@Body body: WechatBindPhoneRequestBody) : Observable<BaseResponse<TokenResult>>

    @POST("api/notauth/login/sendUnionIdAndPhoneData")
    fun sendBindingCode(@Body body: PhoneCodeRequestBody) : Observable<BaseResponse<Any>>

    @POST("api/notauth/login/appAccessUnionId")
    fun loginByWeChat(@Body body: WechatLoginRequestBody) : Observable<BaseResponse<WeChatAuthResult>>

    /**
     * Search is a POST carrying the keywords in a body, while getHotTopics below is a GET with no
     * arguments.
     */
    @POST("api/hotWord/getHotWordsByKeyWords")
    fun searchHotTopics(@Body body: SearchTopicRequestBody) : Observable<BaseResponse<List<HotTopic>>>

    @GET("api/hotWord/getTodayHotWordInfoList")
    fun getHotTopics() : Observable<BaseResponse<List<HotTopic>>>

    /**
     * The server answers with the HotTopic it stored.
     */
    @POST("api/hotWord/addHotWord")
    fun createHotTopic(@Body body: CreateTopicRequestBody) : Observable<BaseResponse<HotTopic>>

    /**
     * The hotTopic argument is sent under the query name hotKey.
     */
    @GET("api/publish/getHotPublishList")
    fun getTopicMomentList(
            @Query("hotKey") hotTopic: String,
            @Query("pageNum") page: Int,
            @Query("pageSize") pageSize: Int = 20
    ) : Observable<BaseResponse<MomentResult>>

    /**
     * The version is sent as a string query value.
     */
    @GET("api/upgrade/getLastUpgradeBasicInfo")
    fun checkForUpdate(@Query("version") version: String) : Observable<BaseResponse<AppUpdateResult>>

    /**
     * msgStatus sits between page and pageSize. A positional call getMessageList(1, 50) therefore
     * sends msgStatus=50 with pageSize=20, so pageSize must be passed by name.
     */
    @GET("api/msg/getCustomerMsgInfoListByMsgStatus")
    fun getMessageList(
            @Query("pageNum") page: Int,
            @Query("msgStatus") msgStatus: Int = 0,
            @Query("pageSize") pageSize: Int = 20
    ) : Observable<BaseResponse<MessageResult>>

    @GET("api/msg/getCustomerMsgNoReadByCustomerId")
    fun getUnreadMessages() : Observable<BaseResponse<UnreadMessageResult>>

    @GET("api/singleMoment/getFollowNotice")
    fun getFollowMessages() : Observable<BaseResponse<FollowMessageResult>>

    /**
     * Like likeComment, returns a plain Call instead of Observable.
     */
    @POST("api/publish/publishPoint")
    fun giveLike(@Body body: PublishIdRequestBody) : Call<BaseResponse<Any>>

    /**
     * Marks one message as read using MessageRequestBody, while deleteMessage uses
     * MessageMultiRequestBody.
     */
    @POST("api/msg/updateCustomerMsgStatusInfoByMsgId")
    fun readMessage(@Body body: MessageRequestBody) : Observable<BaseResponse<Any>>

    @POST("api/msg/deleteCustomerMsgInfoByMsgId")
    fun deleteMessage(@Body body: MessageMultiRequestBody) : Observable<BaseResponse<Any>>

    @POST("api/msg/updateAllMsgStatusInfoByCustomerId")
    fun readAllMessage() : Observable<BaseResponse<Any>>

}
