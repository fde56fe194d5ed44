/*
 * Turns numeric type codes into Android screen launches. openDetailByType maps a message type to a
 * detail screen and passes the id either as an extra or inside a news URL. openPageByType maps a
 * wider set of codes to screens, mostly passing param as a "url" or order code extra.
 * showActionDialog reads a ResponseParser's state and rstate, then shows a notice, shows a confirm
 * dialog that navigates on one button, or opens area selection directly. No state is kept between
 * calls; each call builds its Intent and starts it from the given context.
 */
package com.galbedor.managepro.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galbedor.managepro.MainActivity;
import com.galbedor.managepro.MyApplication;
import com.galbedor.managepro.R;
import com.galbedor.managepro.activity.AuthActivity;
import com.galbedor.managepro.activity.BlueToothActivity;
import com.galbedor.managepro.activity.FeedBackDetail;
import com.galbedor.managepro.activity.FriendActivity;
import com.galbedor.managepro.activity.HouseActivity;
import com.galbedor.managepro.activity.IntegralActivity;
import com.galbedor.managepro.activity.LifeServiceNormalActivity;
import com.galbedor.managepro.activity.LivesNormalActivity;
import com.galbedor.managepro.activity.MobileActivity;
import com.galbedor.managepro.activity.MobileNoTitleActivity;
import com.galbedor.managepro.activity.MyTabActivity;
import com.galbedor.managepro.activity.NewsActivity;
import com.galbedor.managepro.activity.PayAppActivity;
import com.galbedor.managepro.activity.PropertyPayActivity;
import com.galbedor.managepro.activity.RepairHistoryDetailActivity;
import com.galbedor.managepro.activity.RepairNewActivity;
import com.galbedor.managepro.activity.SelectAreaActivity;
import com.galbedor.managepro.activity.ServiceMallNormalActivity;
import com.galbedor.managepro.activity.ShopActivity;
import com.galbedor.managepro.activity.SubmitActivity;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.view.ConfirmDialog;

/**
 * 消息跳转类
 */

public class IntentNavigator {
    /**
     * 跳转到消息的详情界面
     */
    public static void openDetailByType(final Context c, int type, final int id, boolean isFlag) {
        // Every branch, default included, assigns intent, so the single startActivity at the end
        // always has a target.
        Intent intent;
        switch (type) {
            case 1:
                /*通知公告*/
                intent = new Intent(c, MobileActivity.class);
                // When isFlag is set, FLAG_ACTIVITY_NEW_TASK allows launching from a non-activity
                // context, and FLAG_ACTIVITY_CLEAR_TOP closes any screens above an existing
                // instance of the target; every branch adds the same pair.
                if (isFlag) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // The id is appended to the news page URL, e.g. id 42 gives BaseUrls.baseUrl
                // followed by "/newsDetail.aspx?id=42".
                intent.putExtra("url", BaseUrls.baseUrl + "/newsDetail.aspx?id=" + id);
                break;
            case 2:
                /*意见反馈*/
                intent = new Intent(c, FeedBackDetail.class);
                // Feedback and repair details receive the raw int id under "id" rather than a URL.
                intent.putExtra("id", id);
                if (isFlag) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
            case 3:
                /*我的报修*/
                intent = new Intent(c, RepairHistoryDetailActivity.class);
                intent.putExtra("id", id);
                if (isFlag) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
            // Any type other than 1, 2 or 3 falls back to MyTabActivity with no id.
            default:
                intent = new Intent(c, MyTabActivity.class);
                if (isFlag) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
        }
        c.startActivity(intent);
    }

    /**
     * 根据type值打开跳转到不同的界面
     */
    public static void openPageByType(Context c, int type, String param) {
        CommonUtils.debugLog("type:" + type + "----" + param);
        // A code with no case starts nothing, and neither do 1 and 7; param is read only by codes
        // 0, 2, 8, 13, 21, 23 and the 10xx codes.
        switch (type) {
            case 18:
                /*
                小区切换跳转（跳转到小区切换公共页面）
                 */
                Intent mainIntent_18 = new Intent(c, SelectAreaActivity.class);
                // Both the area switch screen and the area auth screen opened from here receive
                // pageFlag 1.
                mainIntent_18.putExtra("pageFlag", 1);
                c.startActivity(mainIntent_18);
                break;
            case 19:
                /*
                小区认证跳转（跳转到小区认证公共页面）
                 */
                Intent mainIntent_39 = new Intent(c, AuthActivity.class);
                mainIntent_39.putExtra("pageFlag", 1);
                c.startActivity(mainIntent_39);
                break;
            case 1:
                //此跳转不需要处理
                break;
            case 22:
                /*
                重新连接设备
                 */
                c.startActivity(new Intent(c, BlueToothActivity.class));
                break;
            case 17:
                /*
                切换账号，跳转到登录界面
                 */
                Intent intent_12 = new Intent(c, MainActivity.class);
                // The login screen is requested before finishAllActivities is called, so the new
                // screen is started before the existing ones are finished.
                c.startActivity(intent_12);
                MyApplication.getInstance().finishAllActivities();
                break;
            case 0:
                /*
                H5页面跳转，param对应传过来的问url
                */
                if (param.length() > 0) {
                    Intent intent = new Intent(c, MobileActivity.class);
                    intent.putExtra("url", param);
                    c.startActivity(intent);
                }
                break;
            case 2:
                /*通知公告*/
                Intent intent_main2 = new Intent(c, MobileActivity.class);
                // Builds the same news URL as openDetailByType type 1, but the id arrives as the
                // param string, e.g. "42" gives "/newsDetail.aspx?id=42" after the base URL.
                intent_main2.putExtra("url", BaseUrls.baseUrl + "/newsDetail.aspx?id=" + param);
                c.startActivity(intent_main2);
                break;
            case 3:
                /*
                物业缴费跳转
                 */
                c.startActivity(new Intent(c, PropertyPayActivity.class));
                break;
            case 4:
                /*我要报修跳转*/
                c.startActivity(new Intent(c, RepairNewActivity.class));
                break;
            case 5:
                /*
                超市列表
                 */
                c.startActivity(new Intent(c, ShopActivity.class));
                break;
            case 6:
                Intent intent_6 = new Intent(c, SubmitActivity.class);
                intent_6.putExtra("flag", 1);
                c.startActivity(intent_6);
                break;
            // Codes 1001 and 1002 both open the service mall with param as its URL; 1011 and 1012
            // below do the same for life service.
            case 1002:
            case 1001:
                Intent intent_1001 = new Intent(c, ServiceMallNormalActivity.class);
                intent_1001.putExtra("url", param);
                c.startActivity(intent_1001);
                break;
            case 1011:
            case 1012:
                Intent intent_1011 = new Intent(c, LifeServiceNormalActivity.class);
                intent_1011.putExtra("url", param);
                c.startActivity(intent_1011);
                break;
            // Code 21 and codes 1021 to 1023 share the web screen without a title bar.
            case 21:
            case 1021:
            case 1022:
            case 1023:
                /*无标题H5页面，param为url*/
                Intent intent_1021 = new Intent(c, MobileNoTitleActivity.class);
                intent_1021.putExtra("url", param);
                c.startActivity(intent_1021);
                break;
            case 7:
                //此跳转不需要处理
                break;
            case 8:
                /*H5页面跳转，param为url*/
                Intent intent_8 = new Intent(c, MobileActivity.class);
                intent_8.putExtra("url", param);
                // Unlike code 0, this branch passes an empty title and does not check param
                // length.
                intent_8.putExtra("title", "");
                c.startActivity(intent_8);
                break;
            case 11:
                /*每日签到*/
                Intent intent_14 = new Intent(c, MobileActivity.class);
                // This path has no base URL in front, and neither do the fixed paths in codes 15,
                // 16 and 20, unlike code 2.
                intent_14.putExtra("url", "/mobile/Integral/SignPage.aspx");
                c.startActivity(intent_14);
                break;
            case 12:
                /*积分商城
                 */
                c.startActivity(new Intent(c, IntegralActivity.class));
                break;
            case 13:
                Intent intent_13 = new Intent(c, LivesNormalActivity.class);
                intent_13.putExtra("url", param);
                c.startActivity(intent_13);
                break;
            case 14:
                c.startActivity(new Intent(c, NewsActivity.class));
                break;
            case 15:
                /*
                生活服务
                */
                Intent intent_10 = new Intent(c, LifeServiceNormalActivity.class);
                intent_10.putExtra("url", "/mobile/module/service/index.aspx");
                c.startActivity(intent_10);
                break;
            case 16:
                /*
                服务商城
                 */
                Intent intent_11 = new Intent(c, ServiceMallNormalActivity.class);
                intent_11.putExtra("url", "/mobile/module/mall/index.aspx");
                c.startActivity(intent_11);
                break;
            case 20:
                /*
               展示动态信息
                 */
                Intent intent_20 = new Intent(c, FriendActivity.class);
                intent_20.putExtra("url", "/mobile/bbs/indexNew.aspx");
                c.startActivity(intent_20);
                break;
            case 23:
                /*
                支付
                 */
                Intent meal_intnet = new Intent(c, PayAppActivity.class);
                meal_intnet.putExtra("ordercode", param);
                c.startActivity(meal_intnet);
                // The order code travels as the "ordercode" extra; after the payment screen is
                // started, the names PayAppActivity and PayConfirmActivity are passed to
                // finishActivitiesByName.
                MyApplication.getInstance().finishActivitiesByName(new String[]{"PayAppActivity", "PayConfirmActivity"});
                break;
        }
    }

    /**
     * 接口返回结果通用的提示类
     */
    public static void showActionDialog(final Context context, ResponseParser parser) {
        // State 2 takes priority: its message goes to a plain notice dialog and rstate is not
        // looked at.
        if (parser.getState() == 2) {
            CommonUtils.showNoticeDialog(context, parser.getMessage(), (View.OnClickListener) null);
        } else {
            // For every other state, rstate picks the follow-up: 100 offers login, 101 offers
            // house authentication, 102 opens area selection, and any other value just shows the
            // message.
            switch (parser.getRstate()) {
                case 100:
                    ConfirmDialog.show(context, parser.getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed on every click, but only the view with id
                            // dialog_notic_1 then navigates, so any other button only closes it.
                            ConfirmDialog.dismiss();
                            switch (v.getId()) {
                                case R.id.dialog_notic_1:
                                    // Login starts MainActivity and then calls
                                    // finishAllActivities, the same as openPageByType code 17.
                                    Intent intent = new Intent(context, MainActivity.class);
                                    context.startActivity(intent);
                                    MyApplication.getInstance().finishAllActivities();
                                    break;
                            }
                        }
                    }, "立即登录", "取消");
                    break;
                case 101:
                    ConfirmDialog.show(context, parser.getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfirmDialog.dismiss();
                            switch (v.getId()) {
                                case R.id.dialog_notic_1:
                                    // Unlike the login branch, nothing is finished here, so
                                    // existing screens stay underneath HouseActivity.
                                    Intent intent = new Intent(context, HouseActivity.class);
                                    context.startActivity(intent);
                                    break;
                            }
                        }
                    }, "立即认证", "取消");
                    break;
                case 102:
                    // Code 102 shows no dialog, and the server message is dropped.
                    Intent mainIntent_102 = new Intent(context, SelectAreaActivity.class);
                    context.startActivity(mainIntent_102);
                    break;
                default:
                    CommonUtils.showNoticeDialog(context, parser.getMessage(), (View.OnClickListener) null);
                    break;
            }
        }

    }
}
