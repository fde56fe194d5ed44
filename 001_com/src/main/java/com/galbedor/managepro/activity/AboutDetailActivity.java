/*
 * Shows one of three fixed text pages, chosen by the pageFlag intent extra, with an image sized to
 * the screen width above the text. onCreate reads the flag before calling initView, because the
 * switch in initView depends on it. The flag defaults to 0, the product intro, when the extra is
 * missing.
 */
package com.galbedor.managepro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;

public class AboutDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageFlag = getIntent().getIntExtra("pageFlag",0);
        initView(R.layout.activity_aboutdetail);
    }

    /**
     * Values 0, 1 and 2 select a page; any other value leaves the title and content as the layout
     * defines them.
     */
    private int pageFlag;
    private TextView contentView;
    @Override
    public void initView(int layoutId) {
        super.initView(layoutId);
        setHeadBack(true);
        contentView = (TextView) findViewById(R.id.aboutdetail_content);
        ImageView imgView = (ImageView) findViewById(R.id.aboutdetail_img);
        // The cast assumes the image sits inside a LinearLayout; otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView.getLayoutParams();
        // The image spans the screen width at a 2:1 ratio. For a width of 1080 the height is 540,
        // and because of integer division a width of 1081 also gives 540.
        params.width = BaseUi.screenSize.width;
        params.height = BaseUi.screenSize.width/2;
        // Only the title and text change from page to page; the image is the same on all of them.
        switch (pageFlag){
            case 0:
                setHeadTitle("产品简介");
                contentView.setText("邻里汇，是示例置业为业主开发的首个智能社区APP。通过APP，业主可以在线联系物业管理处，及时接收物业通知，在线缴纳物业费和水电费，在线保修等。同时，业主还能享受送货上门的购物服务。家政、保洁、开锁、洗衣等各项便民服务也将陆续进入业主的生活，周边商家一目了然，方便业主的社区生活。");
                break;
            case 1:
                setHeadTitle("商务合作");
                contentView.setText("邻里汇致力于为示例置业的业主提供便捷的生活服务和优质产品，欢迎广大商家前来洽谈合作。请商家准备好企业简介、各类证件及产品说明等资料，以保障洽谈顺利进行。谢谢！\n商务电话：010-12345678。");
                break;
            case 2:
                setHeadTitle("免责声明");
                contentView.setText("1、一切移动客户端用户在下载邻里汇APP时均被视为已经仔细阅读本条款并完全同意。凡以任何方式登陆本APP，或直接、间接使用本APP资料者，均被视为自愿接受本APP相关声明和用户服务协议的约束。\n" +
                "2、邻里汇APP转载的内容并不代表邻里汇APP之意见及观点，也不意味着本网赞同其观点或证实其内容的真实性。\n" +
                "3、邻里汇APP转载的文字、图片、音视频等资料均由本APP用户提供，其真实性、准确性和合法性由信息发布人负责。邻里汇APP不提供任何保证，并不承担任何法律责任。\n" +
                "4、邻里汇APP所转载的文字、图片、音视频等资料，如果侵犯了第三方的知识产权或其他权利，责任由作者或转载者本人承担，本APP对此不承担责任。\n" +
                "5、邻里汇APP不保证为向用户提供便利而设置的外部链接的准确性和完整性，同时，对于该外部链接指向的不由邻里汇APP实际控制的任何网页上的内容，邻里汇APP不承担任何责任。\n" +
                "6、用户明确并同意其使用邻里汇APP网络服务所存在的风险将完全由其本人承担；因其使用邻里汇APP网络服务而产生的一切后果也由其本人承担，邻里汇APP对此不承担任何责任。\n" +
                "7、除邻里汇APP注明之服务条款外，其它因不当使用本APP而导致的任何意外、疏忽、合约毁坏、诽谤、版权或其他知识产权侵犯及其所造成的任何损失，邻里汇APP概不负责，亦不承担任何法律责任。\n" +
                "8、对于因不可抗力或因黑客攻击、通讯线路中断等邻里汇APP不能控制的原因造成的网络服务中断或其他缺陷，导致用户不能正常使用邻里汇APP，邻里汇APP不承担任何责任，但将尽力减少因此给用户造成的损失或影响。\n"   +
                "9、本声明未涉及的问题请参见国家有关法律法规，当本声明与国家有关法律法规冲突时，以国家法律法规为准。\n"   +
                "10、本网站相关声明版权及其修改权、更新权和最终解释权均属邻里汇APP所有。");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The screen has no clicks of its own, so every click goes to the base class.
        super.onClick(v);
    }

}
