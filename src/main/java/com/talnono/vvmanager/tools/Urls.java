/*
 * Server endpoints as string constants, grouped by screen. Except VERSION, every URL targets the
 * same api.php script, where op picks a module and a picks the action. Request fields are added
 * separately, as GetUserInfo does with the phone for LOGIN. Several constants hold identical
 * strings, so calls through either name reach the same action.
 */
package com.talnono.vvmanager.tools;

public class Urls {
    /**
     * A separate script outside api.php, with its own action parameter instead of op and a.
     */
    public static final String VERSION = "https://shopapi.example/upload/app/version.php?action=vvmanager";

    /**
     * Ends in '?' with no op or a, so a query must be appended before it names any action.
     */
    public static final String HOME = "https://shopapi.example/api.php?";

    //首页
    public static final String LOGIN = "https://shopapi.example/api.php?op=shop_login&a=Login";//登录
    /**
     * Same shop_login module as LOGIN, differing only in the AutoLogin action.
     */
    public static final String AUTLOGIN = "https://shopapi.example/api.php?op=shop_login&a=AutoLogin";//二次登录回调接口
    /**
     * CALCULATED and WAITECALCULATED both use the shop_data module and differ only in action.
     */
    public static final String CALCULATED = "https://shopapi.example/api.php?op=shop_data&a=CalculatedData";//已结算
        public static final String WAITECALCULATED = "https://shopapi.example/api.php?op=shop_data&a=Uncalcute";//待结算
    /**
     * Listed with the home data but uses the shop_vip module, like VIPLIST below.
     */
    public static final String VIPPROFIT = "https://shopapi.example/api.php?op=shop_vip&a=VipDebt";//会员欠费
        public static final String VIPLIST = "https://shopapi.example/api.php?op=shop_vip&a=VipList";//会员列表
    public static final String AVGDISCOUNT = "https://shopapi.example/api.php?op=shop_data&a=InitSetPage";//获取平均折扣
    /**
     * Another shop_data action, alongside AVGDISCOUNT's InitSetPage.
     */
    public static final String MOTHPROFIT = "https://shopapi.example/api.php?op=shop_data&a=VipBonus";//本月预算分润

    //会员相关
    public static final String SHOWVIP = "https://shopapi.example/api.php?op=shop_vip&a=ViewCard";//查看会员卡
    /**
     * Identical to VIPLIST, so listing and searching members reach one action and can differ only
     * in the request fields.
     */
    public static final String VIPSEARCH = "https://shopapi.example/api.php?op=shop_vip&a=VipList";//会员查询，跟上面的相通
    public static final String ADDVIP = "https://shopapi.example/api.php?op=shop_vip&a=AddVip";//添加会员
    public static final String EDITVIP = "https://shopapi.example/api.php?op=shop_vip&a=EditVip";//编辑会员
        public static final String DELETEVIP = "https://shopapi.example/api.php?op=shop_vip&a=DelVip";//删除会员
    public static final String CHANGENAME = "https://shopapi.example/api.php?op=shop_center&a=EntityName";//修改名称
        /**
         * isandroid=1 is built into the URL here, as in SHOPLOGO, UPLOADIMG and REGISTER, rather
         * than sent as a body field.
         */
        public static final String CHANGEUSERICON = "https://shopapi.example/api.php?op=shop_center&a=UpdateHeadic&isandroid=1";//修改头像
    public static final String CHANGEPHONE = "https://shopapi.example/api.php?op=shop_center&a=UpdatePhone";//修改手机号
    public static final String VIPMANAGER = "https://shopapi.example/api.php?op=shop_vip&a=VipManage";//会员管理页
    /**
     * In shop_record, as are HANDLECARDRECORD, RENEWSURE and HANDCARDSURE below.
     */
    public static final String HANDCARDDETAILS = "https://shopapi.example/api.php?op=shop_record&a=CardDetail";//呕心会费记录详情
        public static final String VIPCHARGE = "https://shopapi.example/api.php?op=shop_vip&a=VipRecharge";//会员充值
        /**
         * Same string as VIPCHARGE, so the charge page and its submit share one action.
         */
        public static final String VIPCHARGEDETAILS = "https://shopapi.example/api.php?op=shop_vip&a=VipRecharge";//会员充值页提交
        public static final String COLLECEMONEY = "https://shopapi.example/api.php?op=shop_vip&a=ColleceMoney";//会员收款页初始化
        public static final String VIPDETAILS = "https://shopapi.example/api.php?op=shop_vip&a=VipDetail";//会员详情
        public static final String VIPCOST = "https://shopapi.example/api.php?op=shop_vip&a=VipConsumpte";//会员消费
            /**
             * Filed under members but uses the shop_infor module, as does BALANCEPAYMENTDETAILS
             * below.
             */
            public static final String BALANCEPAYMENT = "https://shopapi.example/api.php?op=shop_infor&a=WbalanceRecord";//余额支出记录/会员余额
            public static final String BALANCEPAYMENTDETAILS = "https://shopapi.example/api.php?op=shop_infor&a=WbanDetail";//余额支付详情
    public static final String SETSUBSIDEPAC = "https://shopapi.example/api.php?op=shop_vip&a=SetSubsidypct";//设置补贴的接口
    public static final String HANDLENEWCARD = "https://shopapi.example/api.php?op=shop_vip&a=NewCard";
        public static final String HANDLECARDRECORD = "https://shopapi.example/api.php?op=shop_record&a=CardRecord";//呕心会费记录
    public static final String RENEWSURE = "https://shopapi.example/api.php?op=shop_record&a=FeeSure";//续费，点击确认按钮
    /**
     * Same string as SHOWVIP; both reach the ViewCard action.
     */
    public static final String VIEWCARD = "https://shopapi.example/api.php?op=shop_vip&a=ViewCard";
        /**
         * In shop_vip, next to HOMEVIPRENEW's VipGather action.
         */
        public static final String UPERENEW = "https://shopapi.example/api.php?op=shop_vip&a=SubmitGather";
        public static final String ADDVIPCARD = "https://shopapi.example/api.php?op=shop_vip&a=AddCard";//添加会员卡
        public static final String EDITVIPCARD = "https://shopapi.example/api.php?op=shop_vip&a=EditCard";//编辑会员卡
    public static final String HANDCARDSURE = "https://shopapi.example/api.php?op=shop_record&a=CardSure";//点击对钩请求
    public static final String VIPSTOP = "https://shopapi.example/api.php?op=shop_vip&a=StopCard";//冻结会员
        public static final String HOMEVIPRENEW = "https://shopapi.example/api.php?op=shop_vip&a=VipGather";//用户续费页初始化
    public static final String ADDACCOUNT = "https://shopapi.example/api.php?op=shop_center&a=AddAccount";//添加账户下面账户
        public static final String EDITACCOUNT = "https://shopapi.example/api.php?op=shop_center&a=EditAccount";//编辑账户下面账户
        public static final String COSTDETAILS_ITEM = "https://shopapi.example/api.php?op=shop_record&a=ConsumpteDetail";
        /**
         * Same string as COSTDETAILS_ITEM; both constants resolve to the ConsumpteDetail action.
         */
        public static final String COST_ITEM_DETIALS = "https://shopapi.example/api.php?op=shop_record&a=ConsumpteDetail";
    /**
     * A shop_record action, in the same module as the consumption-detail endpoints above it.
     */
    public static final String COSTSURE = "https://shopapi.example/api.php?op=shop_record&a=ComSure";

    //商家相关
    public static final String SHOPINFO = "https://shopapi.example/api.php?op=shop_infor&a=ShopInfo";
        /**
         * An upload endpoint carrying isandroid=1 in its query, like CHANGEUSERICON.
         */
        public static final String SHOPLOGO = "https://shopapi.example/api.php?op=shop_infor&a=UploadShop&isandroid=1";//修改商家logo
        public static final String SHOPNAME = "https://shopapi.example/api.php?op=shop_infor&a=ShopName";//修改商家名称
        public static final String SHOPBUSINESS = "https://shopapi.example/api.php?op=shop_infor&a=ShopCore";//修改商家经营范围
        public static final String CHANGESTORELOCAL = "https://shopapi.example/api.php?op=shop_infor&a=UpdateAddress";//修改地址
            public static final String CHANGESTORENOTICE = "https://shopapi.example/api.php?op=shop_infor&a=Bhours";//修改公告
    public static final String SHOPTIME = "https://shopapi.example/api.php?op=shop_infor&a=UpdateTime";//修改营业时间
    /**
     * Not the same as CHANGEPHONE: it has the same UpdatePhone action name but uses shop_infor
     * instead of shop_center.
     */
    public static final String CHANGESTOREPHONE = "https://shopapi.example/api.php?op=shop_infor&a=UpdatePhone";//修改商家手机号
        public static final String STORECODE = "https://shopapi.example/api.php?op=shop_infor&a=ChangeCode";//修改二维码基数
    public static final String ADDCLERK = "https://shopapi.example/api.php?op=shop_infor&a=AddUser";//添加员工信息
    public static final String CLERKDETILS = "https://shopapi.example/api.php?op=shop_infor&a=ManageUser";//员工详细信息
        public static final String STOREUSER = "https://shopapi.example/api.php?op=shop_infor&a=CheckUser";//员工查询
            /**
             * Part of the employee set in shop_infor with ADDCLERK, CLERKDETILS, STOREUSER and
             * UPDATECLERK.
             */
            public static final String DELETECLERK = "https://shopapi.example/api.php?op=shop_infor&a=DelUser";//安全删除员工
    public static final String UPDATECLERK = "https://shopapi.example/api.php?op=shop_infor&a=UpdateUser";//更新员工信息
    public static final String STOREPERMISSION= "https://shopapi.example/api.php?op=shop_infor&a=AddUserPage";//添加员工页面
    public static final String STOREINFO = "https://shopapi.example/api.php?op=shop_infor&a=ShopPage";//商家信息
    /**
     * In the merchant group but in shop_record, like the other record endpoints.
     */
    public static final String COSEDETAILS = "https://shopapi.example/api.php?op=shop_record&a=ConsumpteRecord";//消费记录

    //我的相关
    public static final String MINE = "https://shopapi.example/api.php?op=shop_center&a=MyPage";//我的信息
    /**
     * CASHHOME and SUBMITCASH are shop_center actions, as are MINE and MYMANAGER.
     */
    public static final String CASHHOME = "https://shopapi.example/api.php?op=shop_center&a=CashPage";//提现首页
    public static final String SUBMITCASH = "https://shopapi.example/api.php?op=shop_center&a=CashOut";//提交提取账户
    public static final String MYMANAGER = "https://shopapi.example/api.php?op=shop_center&a=MyManage";//我的子账户

    //消息相关
    public static final String MESSAGEHOME = "https://shopapi.example/api.php?op=shop_notice&a=FirstPage";//消息主页面
    public static final String CARDMESSAGE = "https://shopapi.example/api.php?op=shop_notice&a=CardNotice";//呕心会费消息
    public static final String SYSTEMMESSAGE = "https://shopapi.example/api.php?op=shop_notice&a=SystemNotice";//系统消息
    /**
     * Lives in shop_center, not shop_notice like the other message endpoints.
     */
    public static final String RECEIVEMESSAGE = "https://shopapi.example/api.php?op=shop_center&a=IsMnotice";//接收消息

    //结算页面相关
    public static final String VIPCUNTS = "https://shopapi.example/api.php?op=shop_data&a=CalcutePage";//会员统计
    /**
     * STORECOUNT, PAYS and STOREDEFAUL are the SubmitInit, SubmitCalcute and SubmitPage actions of
     * shop_data.
     */
    public static final String STORECOUNT = "https://shopapi.example/api.php?op=shop_data&a=SubmitInit";//获取统计数据
    public static final String PAYS = "https://shopapi.example/api.php?op=shop_data&a=SubmitCalcute";//结算按钮
    public static final String STOREDEFAUL = "https://shopapi.example/api.php?op=shop_data&a=SubmitPage";//待结算提交页数据

    //注册
    public static final String VERIFY_CODE = "https://shopapi.example/api.php?op=shop_register&a=VerifyCode";//验证码
        /**
         * UPLOADIMG and REGISTER carry isandroid=1, while VERIFY_CODE and SEND_MESSAGE around them
         * do not.
         */
        public static final String UPLOADIMG = "https://shopapi.example/api.php?op=shop_register&a=UploadAndroid&isandroid=1";
    public static final String REGISTER = "https://shopapi.example/api.php?op=shop_register&a=Register&isandroid=1";
    /**
     * A different shop_register action from VERIFY_CODE's VerifyCode.
     */
    public static final String SEND_MESSAGE = "https://shopapi.example/api.php?op=shop_register&a=SendverifyCode";

}
