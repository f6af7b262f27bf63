/*
 * Runs a screen that either signs a user in with a phone number and SMS code or, when opened with
 * WeChat data, binds a phone to that WeChat account. The "behavior" extra equal to
 * "login_by_phone" selects phone login; otherwise onCreate reads the "wx_data" parcelable into
 * wxData, which setupViews and bindWechatPhone later use. The code button validates and encrypts
 * the number, requests a code and, on success, starts a 60-second countdown; the main button then
 * calls loginByPhone or bindWechatPhone. Both paths store the token, user id and login type, then
 * loadUserInfo fetches the profile and opens profile setup or the main screen before finishing.
 * Every request's Disposable goes into one CompositeDisposable, which onDestroy disposes along
 * with the timer.
 */
package com.zallaria.fake.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.zallaria.fake.MainActivity;
import com.zallaria.fake.R;
import com.zallaria.fake.common.network.BaseResponse;
import com.zallaria.fake.common.network.ExceptionHandler;
import com.zallaria.fake.common.network.IoToMainScheduler;
import com.zallaria.fake.common.network.api.ApiService;
import com.zallaria.fake.common.network.http.HttpClient;
import com.zallaria.fake.common.ui.BaseActivity;
import com.zallaria.fake.data.request.PhoneCodeRequestBody;
import com.zallaria.fake.data.request.PhoneLoginRequestBody;
import com.zallaria.fake.data.request.WechatBindPhoneRequestBody;
import com.zallaria.fake.data.response.PhoneLoginResult;
import com.zallaria.fake.data.response.TokenResult;
import com.zallaria.fake.data.response.User;
import com.zallaria.fake.event.FinishActivityEvent;
import com.zallaria.fake.util.AESEncryptUtil;
import com.zallaria.fake.activity.ActivityIntents;
import com.zallaria.fake.activity.UserProfile;
import com.zallaria.fake.util.ViewExtKt;
import com.zallaria.fake.ui.init.SplashActivity;
import com.zallaria.fake.ui.user.ModifyUserInfoActivity;

import java.util.HashMap;
import java.util.regex.Pattern;

import app.core.AppContext;
import app.core.prefs.AndroidInfo;
import app.core.prefs.PrefsHelper;
import app.util.ToastUtilsKt;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.greenrobot.eventbus.EventBus;

public final class PhoneBindingActivity extends BaseActivity {
   /**
    * Created in setupViews and started only when a code request returns code 1; onDestroy cancels
    * it.
    */
   private CountDownTimer timer;
   /**
    * Filled from the "wx_data" extra only in binding mode; bindWechatPhone writes the phone and
    * code into it and then sends it as the request body.
    */
   private WechatBindPhoneRequestBody wxData;
   /**
    * Collects every request subscription so onDestroy can drop callbacks that would otherwise
    * touch views after the screen is gone.
    */
   private CompositeDisposable disposables = new CompositeDisposable();
   /**
    * View cache keyed by resource id, created lazily by _$_findCachedViewById and emptied by
    * _$_clearFindViewByIdCache.
    */
   private HashMap cachedViews;

   static {
      new InitMarker();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = this.getIntent();
      // Extras are read only outside phone-login mode; a binding launch whose extras lack
      // "wx_data" throws a NullPointerException here.
      if (intent.getExtras() != null && !this.isLoginByPhoneBehavior()) {
         Bundle extras = this.getIntent().getExtras();
         Parcelable parcelable = extras.getParcelable("wx_data");
         if (parcelable == null) {
            throw new NullPointerException();
         }

         this.wxData = (WechatBindPhoneRequestBody) parcelable;
      }

      this.setContentView(R.layout.activity_phone_binding);
   }

   @Override
   @SuppressLint({"SetTextI18n"})
   protected void setupViews() {
      super.setupViews();
      // Phone-login mode only swaps the title and button text; binding mode also shows the
      // nickname line, filled with wxData's nickname followed by a full-width comma.
      if (this.isLoginByPhoneBehavior()) {
         TextView titleView = (TextView) this._$_findCachedViewById(R.id.bindTitle);
         titleView.setText("手机号登录");
         Button bindButton = (Button) this._$_findCachedViewById(R.id.bindButton);
         bindButton.setText("登录");
      } else {
         TextView titleView = (TextView) this._$_findCachedViewById(R.id.bindTitle);
         titleView.setText("请绑定手机号");
         Button bindButton = (Button) this._$_findCachedViewById(R.id.bindButton);
         bindButton.setText("下一步");
         TextView nicknameView = (TextView) this._$_findCachedViewById(R.id.bindWechatNickname);
         ViewExtKt.setGone(nicknameView, false);
         nicknameView = (TextView) this._$_findCachedViewById(R.id.bindWechatNickname);
         StringBuilder builder = new StringBuilder();
         WechatBindPhoneRequestBody body = this.wxData;
         nicknameView.setText(builder.append(body.getNickName()).append("，").toString());
      }

      this.setupToolbar();
      ActionBar supportActionBar = this.getSupportActionBar();
      if (supportActionBar != null) {
         supportActionBar.setTitle("");
      }

      // 60000 ms in total with 1000 ms ticks, so the code button counts down for about 60 seconds
      // before onFinish re-enables it.
      this.timer = new PhoneBindingActivity.CodeCountDownTimer(60000L, 1000L);
      ((TextView) this._$_findCachedViewById(R.id.getCodeButton)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            try {
               AppCompatEditText phoneEdit = (TextInputEditText) PhoneBindingActivity.this._$_findCachedViewById(R.id.phoneNumberEdit);
               String number = String.valueOf(phoneEdit.getText());
               // An empty field shows a prompt and stops before any network call is made.
               if (number.length() == 0) {
                  ToastUtilsKt.showToast(AndroidInfo.instance.getString(R.string.error_input_phone), 0, 2, null);
                  return;
               }

               // Accepts exactly 11 digits that start with 1: "13812345678" passes, while
               // "1381234567" (10 digits) or "23812345678" fails and shows the invalid-number
               // toast.
               String pattern = "^1\\d{10}$";
               if (!Pattern.matches(pattern, number)) {
                  ToastUtilsKt.showToast(AndroidInfo.instance.getString(R.string.phone_invalid), 0, 2, null);
                  return;
               }

               PhoneBindingActivity.this.hideSoftKeyboard();
               TextView codeButton = (TextView) PhoneBindingActivity.this._$_findCachedViewById(R.id.getCodeButton);
               // Made unclickable before the request so repeated taps cannot send several; the
               // success path keeps it locked until the countdown ends, and both failure paths
               // unlock it at once.
               codeButton.setClickable(false);
               PhoneBindingActivity activity = PhoneBindingActivity.this;
               // Only the code request sends the encrypted number; loginByPhone and
               // bindWechatPhone later receive the plain number.
               String encryptedNumber = AESEncryptUtil.encryptAES(number);
               activity.requestPhoneCode(encryptedNumber);
            } catch (Throwable thrown) {
               throw rethrow(thrown);
            }
         }

         // Passes on checked exceptions from the encryption without declaring them.
         @SuppressWarnings("unchecked")
         private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
         }
      });
      ((Button) this._$_findCachedViewById(R.id.bindButton)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            AppCompatEditText phoneEdit = (TextInputEditText) PhoneBindingActivity.this._$_findCachedViewById(R.id.phoneNumberEdit);
            String number = String.valueOf(phoneEdit.getText());
            AppCompatEditText codeEdit = (TextInputEditText) PhoneBindingActivity.this._$_findCachedViewById(R.id.verifyCodeEdit);
            String code = String.valueOf(codeEdit.getText());
            // Both fields must be non-empty, otherwise control falls through to the combined
            // prompt at the end; the verification code itself is not format-checked.
            if (number.length() != 0 && code.length() != 0) {
               String pattern = "^1\\d{10}$";
               if (!Pattern.matches(pattern, number)) {
                  ToastUtilsKt.showToast(AndroidInfo.instance.getString(R.string.phone_invalid), 0, 2, null);
                  return;
               }

               if (PhoneBindingActivity.this.isLoginByPhoneBehavior()) {
                  PhoneBindingActivity.this.loginByPhone(number, code);
               } else {
                  PhoneBindingActivity.this.bindWechatPhone(number, code);
               }
               return;
            }

            ToastUtilsKt.showToast(AndroidInfo.instance.getString(R.string.error_input_phone_and_verify_code), 0, 2, null);
         }
      });
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Only the toolbar home button acts, but true is returned for every item, so no selection is
      // passed on to other handlers.
      if (item.getItemId() == android.R.id.home) {
         this.onBackPressed();
      }

      return true;
   }

   @Override
   public void onBackPressed() {
      this.finish();
   }

   private final boolean isLoginByPhoneBehavior() {
      // The constant is compared first, so a missing "behavior" extra yields false and selects
      // binding mode.
      return "login_by_phone".equals(this.getIntent().getStringExtra("behavior"));
   }

   private final void requestPhoneCode(String number) {
      Observable observable;
      // Login mode and binding mode request codes from different endpoints with the same request
      // body.
      if (this.isLoginByPhoneBehavior()) {
         observable = HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class).getPhoneCode(new PhoneCodeRequestBody(number));
      } else {
         observable = HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class).sendBindingCode(new PhoneCodeRequestBody(number));
      }

      // IoToMainScheduler is composed so the callbacks can update views; a response code of 1 is
      // success, and a null or any other code counts as failure.
      Disposable disposable = observable.compose(new IoToMainScheduler<>()).subscribe(new Consumer<BaseResponse<Object>>() {
         @Override
         public final void accept(BaseResponse<Object> result) {
            Logger.d("获取手机验证码成功-> " + (new Gson()).toJson(result));
            Integer code = result.getCode();
            if (code == null || code.intValue() != 1) {
               TextView codeButton = (TextView) PhoneBindingActivity.this._$_findCachedViewById(R.id.getCodeButton);
               codeButton.setClickable(true);
               Logger.d("获取手机验证码失败-> " + result.getMessage());
               ToastUtils.showShort(result.getMessage());
            } else {
               // timer is already set here because setupViews assigns it before it registers the
               // click listener that leads to this request.
               PhoneBindingActivity.this.timer.start();
               ((TextInputEditText) PhoneBindingActivity.this._$_findCachedViewById(R.id.verifyCodeEdit)).requestFocus();
               ToastUtils.showShort(result.getMessage());
            }
         }
      }, new Consumer<Throwable>() {
         @Override
         public final void accept(Throwable throwable) {
            Logger.d("获取手机验证码出错-> " + throwable);
            TextView codeButton = (TextView) PhoneBindingActivity.this._$_findCachedViewById(R.id.getCodeButton);
            codeButton.setClickable(true);
            ToastUtils.showShort(ExceptionHandler.Companion.handleException(throwable));
         }
      });
      this.disposables.add(disposable);
   }

   private final void bindWechatPhone(String number, String code) {
      this.hideSoftKeyboard();
      // Disables the main button and shows the progress bar; both callbacks below turn this off
      // again before acting on the result.
      this.setLoading(true);
      // wxData is changed in place, so a second attempt resends the same body with the newest
      // number and code.
      this.wxData.setPhone(number);
      this.wxData.setCode(code);
      ApiService service = HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class);
      WechatBindPhoneRequestBody body = this.wxData;
      Disposable disposable = service.bindWxPhone(body).compose(new IoToMainScheduler<>()).subscribe(new Consumer<BaseResponse<TokenResult>>() {
         @Override
         public final void accept(BaseResponse<TokenResult> result) {
            PhoneBindingActivity.this.setLoading(false);
            Logger.d("绑定手机号成功-> " + result.getCode());
            Integer resultCode = result.getCode();
            if (resultCode == null || resultCode.intValue() != 1) {
               Logger.d("绑定手机失败-> " + result.getMessage());
               ToastUtils.showShort(result.getMessage());
            } else {
               ToastUtils.showShort("绑定成功");
               PhoneBindingActivity activity = PhoneBindingActivity.this;
               String token = result.getResult().getToken();
               // Login type 2: signed in through WeChat with a bound phone.
               activity.saveLoginInfo(token, 2, result.getResult().getCustomerId());
               // Binding always passes false, so a successfully loaded profile leads to the main
               // screen, never to profile completion.
               PhoneBindingActivity.this.loadUserInfo(false);
            }
         }
      }, new Consumer<Throwable>() {
         @Override
         public final void accept(Throwable throwable) {
            PhoneBindingActivity.this.setLoading(false);
            Logger.d("绑定手机出错-> " + throwable);
            ToastUtils.showShort(ExceptionHandler.Companion.handleException(throwable));
         }
      });
      this.disposables.add(disposable);
   }

   private final void loginByPhone(String number, String code) {
      this.hideSoftKeyboard();
      this.setLoading(true);
      Disposable disposable = HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class).loginByPhone(new PhoneLoginRequestBody(number, code)).compose(new IoToMainScheduler<>()).subscribe(new Consumer<BaseResponse<PhoneLoginResult>>() {
         @Override
         public final void accept(BaseResponse<PhoneLoginResult> result) {
            Logger.d("手机登录成功-> " + result.getCode());
            PhoneBindingActivity.this.setLoading(false);
            Integer resultCode = result.getCode();
            if (resultCode == null || resultCode.intValue() != 1) {
               Integer failCode = result.getCode();
               // Among failures, 403 gets a fixed session-expired message instead of the server's
               // message.
               if (failCode == null || failCode.intValue() != 403) {
                  Logger.d("手机登录失败-> " + result.getMessage());
                  ToastUtils.showShort(result.getMessage());
               } else {
                  ToastUtils.showShort("用户信息过期，请重新登录");
               }
            } else {
               ToastUtils.showShort("登录成功");
               PhoneLoginResult loginResult = result.getResult();
               if (loginResult != null) {
                  // Login type 4: signed in by phone number.
                  PhoneBindingActivity.this.saveLoginInfo(loginResult.getToken(), 4, loginResult.getCustomerId());
                  // isNew equal to 1 sends the user to profile completion; any other value, such
                  // as 0, goes to the main screen.
                  PhoneBindingActivity.this.loadUserInfo(loginResult.isNew() == 1);
               } else {
                  ToastUtilsKt.showToast("登录异常", 0, 2, null);
               }
            }
         }
      }, new Consumer<Throwable>() {
         @Override
         public final void accept(Throwable throwable) {
            Logger.d("手机登录出错-> " + throwable);
            PhoneBindingActivity.this.setLoading(false);
            ToastUtils.showShort(ExceptionHandler.Companion.handleException(throwable));
         }
      });
      this.disposables.add(disposable);
   }

   /**
    * Toggles the main button and the progress bar together; the bar becomes INVISIBLE rather than
    * GONE, so the layout keeps its space.
    */
   private final void setLoading(boolean inProgress) {
      if (inProgress) {
         Button bindButton = (Button) this._$_findCachedViewById(R.id.bindButton);
         bindButton.setEnabled(false);
         ProgressBar progressBar = (ProgressBar) this._$_findCachedViewById(R.id.bindProgressBar);
         progressBar.setVisibility(View.VISIBLE);
      } else {
         ProgressBar progressBar = (ProgressBar) this._$_findCachedViewById(R.id.bindProgressBar);
         progressBar.setVisibility(View.INVISIBLE);
         Button bindButton = (Button) this._$_findCachedViewById(R.id.bindButton);
         bindButton.setEnabled(true);
      }

   }

   /**
    * Must run before loadUserInfo, which reads the user id back from UserProfile to request the
    * profile; the login type goes to preferences under key "l_t".
    */
   private final void saveLoginInfo(String token, int loginType, String customerId) {
      UserProfile.instance.setToken(token);
      UserProfile.instance.setUserId(customerId);
      PrefsHelper.putInt("l_t", loginType);
   }

   private final void loadUserInfo(final boolean isPhoneNew) {
      // Requests the profile for the user id that saveLoginInfo just stored.
      Disposable disposable = HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class).getUserInfo(UserProfile.instance.getUserId()).compose(new IoToMainScheduler<>()).subscribe(new Consumer<BaseResponse<User>>() {
         @Override
         public final void accept(BaseResponse<User> result) {
            Logger.d("获取用户信息成功-> " + (new Gson()).toJson(result));
            Integer code = result.getCode();
            // A failed profile fetch calls AppContext.clearConfig and finishes this screen without
            // opening another.
            if (code == null || code.intValue() != 1) {
               Logger.d("获取用户信息失败-> " + result.getMessage());
               ToastUtils.showShort(result.getMessage());
               AppContext.clearConfig();
               PhoneBindingActivity.this.finish();
            } else {
               User user = result.getResult();
               if (user == null) {
                  ToastUtilsKt.showToast("服务器异常", 0, 2, null);
                  PhoneBindingActivity.this.finish();
               } else {
                  // Posts a FinishActivityEvent naming SplashActivity before the next screen is
                  // started.
                  EventBus.getDefault().post(new FinishActivityEvent(SplashActivity.class));
                  // New users open ModifyUserInfoActivity with ACTION "new_register" and skip both
                  // the UserProfile copy and AppContext.loadConfig below.
                  if (isPhoneNew) {
                     Context context = PhoneBindingActivity.this;
                     Pair[] params = new Pair[]{TuplesKt.to("ACTION", "new_register")};
                     Intent intent = ActivityIntents.createIntent(context, ModifyUserInfoActivity.class, params);
                     context.startActivity(intent);
                  } else {
                     // Copies the profile into UserProfile, replacing the stored user id with the
                     // server's customer id.
                     UserProfile.instance.setUserId(user.getCustomerId());
                     UserProfile.instance.setNickname(user.getNickName());
                     UserProfile.instance.setAvatar(user.getAvatarUrl());
                     UserProfile.instance.setDescription(user.getDescription());
                     UserProfile.instance.setGender(user.getGender());
                     UserProfile.instance.setInviteCode(user.getInviteCode());
                     UserProfile.instance.setBirthday(user.getBirthday());
                     UserProfile.instance.setFanCount(user.getFans());
                     UserProfile.instance.setFollowCount(user.getStars());
                     UserProfile.instance.setPostCount(user.getPublishCount());
                     UserProfile.instance.setFollowingCount(user.getFriends());
                     AppContext.loadConfig();
                     Context context = PhoneBindingActivity.this;
                     Intent intent = new Intent(context, MainActivity.class);
                     context.startActivity(intent);
                  }

                  // Both branches finish this screen after starting the next one.
                  PhoneBindingActivity.this.finish();
               }
            }
         }
      }, new Consumer<Throwable>() {
         @Override
         public final void accept(Throwable throwable) {
            Logger.d("获取用户信息出错-> " + throwable);
            ToastUtils.showShort(ExceptionHandler.Companion.handleException(throwable));
            PhoneBindingActivity.this.finish();
         }
      });
      this.disposables.add(disposable);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Cancelling the countdown stops onTick and onFinish from updating the button; disposing the
      // subscriptions drops any pending request callbacks.
      this.timer.cancel();
      if (!this.disposables.isDisposed()) {
         this.disposables.dispose();
      }
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      HashMap map = this.cachedViews;
      if (map != null) {
         map.clear();
      }
   }

   @Override
   public View _$_findCachedViewById(int i) {
      // The first lookup of an id calls findViewById and stores the result, and later lookups
      // return the stored view; a null result is stored too, but get returns null again, so such
      // ids are looked up every time.
      if (this.cachedViews == null) {
         this.cachedViews = new HashMap<>();
      }
      View view = (View) this.cachedViews.get(i);
      if (view == null) {
         view = this.findViewById(i);
         this.cachedViews.put(i, view);
      }
      return view;
   }

   /**
    * Holds no state; the static block in the outer class creates one instance when the class loads
    * and then discards it.
    */
   public static final class InitMarker {
      private InitMarker() {
      }
   }

   public final class CodeCountDownTimer extends CountDownTimer {
      @Override
      public void onTick(long millisUntilFinished) {
         TextView codeButton = (TextView) PhoneBindingActivity.this._$_findCachedViewById(R.id.getCodeButton);
         String format = AndroidInfo.instance.getString(R.string.re_get_verify_code);
         // millisUntilFinished / 1000 truncates, so 59400 ms shows 59 and 900 ms shows 0; the
         // format string receives that whole number of seconds.
         codeButton.setText(String.format(format, millisUntilFinished / 1000L));
      }

      @Override
      public void onFinish() {
         TextView codeButton = (TextView) PhoneBindingActivity.this._$_findCachedViewById(R.id.getCodeButton);
         // Restores the button text and re-enables clicks, ending the lock set when the code was
         // requested.
         codeButton.setText(AndroidInfo.instance.getString(R.string.rest_get_verify_code));
         codeButton = (TextView) PhoneBindingActivity.this._$_findCachedViewById(R.id.getCodeButton);
         codeButton.setClickable(true);
      }

      public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
      }
   }
}
