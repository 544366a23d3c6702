/*
 * Builds, once when the class is first used, the full endpoint URLs the app calls, each as a host
 * prefix joined to a path. Camera endpoints take their host from a system property. File upload
 * and download endpoints take theirs from Constants.RESHOST_TOMCAT and Constants.RESHOST_APACHE.
 * The rest come from Constants.PSSHOST, mostly through BASEURL. Every field is static and all but
 * DOWNLOAD_IMG are final, so the other values are fixed after initialization.
 * TIMLoginConfig.updateProfile prefixes avatar paths with DOWNLOAD_IMG, and several paths contain
 * brace placeholders that callers must fill in.
 */
package com.valritia.productions.gardenworld.maas.config;

/**
 * Has no instance members. The static initializers run in declaration order when the class is
 * first accessed, so a field can only build on fields declared above it, such as BASEURL.
 */
public class PssUrlConstants {
    /**
     * The class cameras' service uses no Constants host: these two take theirs from the system
     * property maas.camerahost (for example http://localhost:8080), the service's own hosts by default.
     */
    public static final String ANDINFOANDPLAY = System.getProperty("maas.camerahost", "https://live2.jia.360.cn") + "/public/getInfoAndPlayV2";//监控接口签名串生成规则
    public static final String InfoAndPlayV2 = System.getProperty("maas.camerahost", "https://live3.jia.360.cn") + "/public/verifyPassword";//验证密码是否正确


    /**
     * The only field not declared final, so it can be reassigned at runtime, and avatar URLs built
     * afterwards in TIMLoginConfig.updateProfile pick up the new value. It ends with a slash, so a
     * relative file path is appended directly: a path img/a.png gives RESHOST_APACHE followed by
     * /static/img/a.png.
     */
    public static String DOWNLOAD_IMG = Constants.RESHOST_APACHE + "/static/";//下载静态文件
    /**
     * Uploads go to RESHOST_TOMCAT while DOWNLOAD_IMG reads from RESHOST_APACHE. These are
     * separate Constants fields, so changing one host does not move the other.
     */
    public static final String UPLOAD_IMG = Constants.RESHOST_TOMCAT + "/res/uploadFile";//上传单个文件

    /**
     * Media, multi-file and single-file uploads each have their own path on the same
     * RESHOST_TOMCAT host.
     */
    public static final String UPLOAD_MEDIA = Constants.RESHOST_TOMCAT + "/streamingmedia/uploadmedialist";//上传多视频
    public static final String UPLOAD_IMGS = Constants.RESHOST_TOMCAT + "/file/uploadFileList";//上传多文件

    /**
     * Alias of Constants.PSSHOST on which most endpoints below are built. It has to stay above
     * them, because a static field initializer cannot refer by simple name to a field declared
     * later.
     */
    public static final String BASEURL = Constants.PSSHOST;

    /**
     * Every path here starts with a slash, so the host value must not end with one; otherwise the
     * joined URL would contain a double slash before rest.
     */
    public static final String UPDATE_ANDROID     = BASEURL + "/rest/update/android";//版本更新
    public static final String SESSION_LOGIN      = BASEURL + "/rest/session/loginthird/nk/android";//自己服务器登陆
    public static final String SHUFFLING          = BASEURL + "/rest/advertisement/maa/leyuan";//轮播
    public static final String YUERLIEBIAO        = BASEURL + "/rest/information/query/new/yezs";//乐园首页新闻列表
    /**
     * Same URL as ATTENDANCE_LEAVE further down. The two are separate constants, so a change to
     * this path has to be made in both.
     */
    public static final String STUDENT_LEAVE      = BASEURL + "/rest/attendance/leave";//学生请假
    public static final String SESSION_LOGOUT     = BASEURL + "/rest/session/logout";//登出（后台操作）
    public static final String SESSION_REGISTER   = BASEURL + "/rest/session/register";//设置密码
    public static final String SESSION_PASS       = BASEURL + "/rest/session/pass";//家长修改密码
    public static final String DESTORYNOTICE      = BASEURL + "/rest/appnotice/create/record";//H5客户端统计 url
    public static final String SEEION_SET         = BASEURL + "/rest/thirduser/update/userinfo2";//家长修改密码(用手机修改)
    public static final String NOTIFICATION       = BASEURL + "/rest/notification/get/maas2";//消息列表——通知与提醒
    public static final String BACKGROUNDSONG     = BASEURL + "/rest/story/query/backgroundsong";//查询移动端背景音乐
    public static final String Notice             = BASEURL + "/rest/appnotice/query/list";//H5 通知公告
    public static final String TASKCOUNT          = BASEURL + "/rest/tasklist/query/taskcount";//任务数量
    public static final String FINDMSGBYMAINID    = BASEURL + "/rest/notification/findmsg/bymainid";//通知与提醒子列表
    public static final String HISTORYMSG         = BASEURL + "/rest/notification/get/history";//消息历史通知
    public static final String DELETETOTASK       = BASEURL + "/rest/tasklist/delete/task";//删除任务
    public static final String HOMEWORKREPLY      = BASEURL + "/rest/query/homework/reply";//作业回复
    public static final String HOMEWORKREPLYINFO  = BASEURL + "/rest/query/homework/replyinfo";//作业详情
    public static final String KNOWLEDGELABEL     = BASEURL + "/rest/knowledge/knowledgelabel";//知识分类标签
    public static final String QUERYKNOWLEDGEBYLABELANDTITLE     = BASEURL + "/rest/knowledge/queryknowledgebylabelandtitle2";//用分类ID和标题查询内容2（nk）
    public static final String CATELIST2 = BASEURL + "/rest/story/query/comment";//查询分类列表2
    public static final String QUERY_INFORMATIONCONTENTBYID = BASEURL + "/rest/information/query/content/byid";//乐园新闻内容通过id
    /**
     * Paths in this class use two spellings, information (as in QUERY_INFORMATIONCONTENTBYID) and
     * infomation (here and in the category and article constants). They are different strings, and
     * each constant keeps its own exactly as written.
     */
    public static final String ADD_INFORMATIONREADNUM = BASEURL + "/rest/infomation/add/readnum";//新闻阅读+1
    public static final String DELETEDATA         = BASEURL + "/rest/notification/delete/bymainid/maas";//删除消息
    public static final String UPDATESTATENOTIFICE         = BASEURL + "/rest/notification/updatestate2";//消息批量删除
    public static final String QUERYBYGCID         = BASEURL + "/rest/notification/allchildingc";//按状态查询所有通知公告信息
    public static final String ADDNOTIFICATION       = BASEURL + "/rest/notification/addnotification";//群组增加通知公告
    public static final String SEEION_QUERY       = BASEURL + "/rest/thirduser/query/userinfo";//查询用户信息
    public static final String DOCUMENT_BIND      = BASEURL + "/rest/document/bind";//家长-用户绑定（新一版针对与家长）
    public static final String DOCUMENT_REMOVEBIND= BASEURL + "/rest/document/removebind";//家长-删除绑定关系（家长扫码新版）
    public static final String DOCUMENT_CHILDLIST = BASEURL + "/rest/document/childlist";//获取绑定信息列表（新一版针对于家长）
    public static final String QUERY_CHILDINFO    = BASEURL + "/rest/document/query/bindchildinfo";//直接查询绑定小孩信息
    public static final String QUERYATTMODE       = BASEURL + "/rest/attendance/queryatt/mode";//查询考勤模式
    public static final String ATTENDANCE_QUERYDAY = BASEURL + "/rest/attendance/queryday";//用户考勤详情（日详情）
    /**
     * Same path as ListCHILD, declared later; the two must be changed together.
     */
    public static final String GROWTHARCHIONE     = BASEURL + "/rest/albumSchool/semester1";//学期id检索
    public static final String GROWTHARCHITWO     = BASEURL + "/rest/albumSchool/scheme1";//获取类型（年、学期）
    public static final String FILEEDITORONE      = BASEURL + "/rest/albumSchool/page1";//获取标题和台头数据
    public static final String FILEEDITORTWO      = BASEURL + "/rest/albumSchool/ctrlAndConent1";//获取内容
    public static final String FILEEDITORSAVE     = BASEURL + "/rest/albumSchool/saveContent1";//档案编辑保存
    public static final String EMPDAY             = BASEURL + "/rest/attendance/query/empday";//教职工考勤日期
    public static final String ATTENDANCE_QUERYMONTH = BASEURL + "/rest/attendance/querymonth";//用户考勤详情（月详情）
    public static final String ATTENDANCE_LEAVE   = BASEURL + "/rest/attendance/leave";//学生请假
    public static final String ATTENDANCE_LEAVE_QUERY   = BASEURL + "/rest/attendance/queryleave";//家长端查询请假状态
    public static final String FOOD_QUERYDAY        = BASEURL + "/rest/food/query/day/maas";//用户膳食详情（日详情）
    /**
     * The {s_id}, {child_id} and {week} parts are literal text, and nothing here fills them, so
     * the caller has to replace each one before sending. For example, s_id 12, child_id 7 and week
     * 3 give BASEURL followed by /rest/food/queryweek/12/7/3.
     */
    public static final String FOOD_QUERYWEEK       = BASEURL + "/rest/food/queryweek/{s_id}/{child_id}/{week}";//用户膳食详情（周详情）
    public static final String FOOD_QUERYNUTRITION  = BASEURL + "/rest/food/querynutrition";//营养周报告
    public static final String SCHOOL_QUERYINFO     = BASEURL + "/rest/school/queryinfo";//幼儿园NK简易信息
    /**
     * Also a template: the caller must replace {s_id} and {child_id}, as with FOOD_QUERYWEEK.
     */
    public static final String BIRTHDAT_REMIND      = BASEURL + "/rest/birthday/{s_id}/{child_id}";//小孩生日是否提醒
    public static final String QUERY_PROVINCE       = BASEURL + "/rest/query/province";//省份查询
    public static final String QUERY_CITY           = BASEURL + "/rest/query/city";//城市查询
    public static final String TOTALORDER           = BASEURL + "/rest/intergral/query/maas/totalorder";//积分总排行榜
    public static final String QUERY_ZONE           = BASEURL + "/rest/query/zone";//城市区域查询
    public static final String QUERY_NKINFO         = BASEURL + "/rest/query/nkinfo";//查询幼托信息（选择幼托列表）
    /**
     * Templates with three placeholders each; the last is {date}, {week} or {term_id} depending on
     * the constant. Values take the same order in the final path as the placeholders do in the
     * string.
     */
    public static final String DAILYRECORD          = BASEURL + "/rest/document/dailyrecord/{s_id}/{child_id}/{date}";//成长户口（日常记录）
    public static final String QUERY_COURSE         = BASEURL + "/rest/query/weekCourse/{s_id}/{child_id}/{week}";//课程类型ID（跟随课程服务）
    public static final String PHYSICALRECORD       = BASEURL + "/rest/document/physicalrecord/{s_id}/{child_id}/{term_id}";//体检记录
    public static final String FINDPWD              = BASEURL + "/rest/session/findpwd";//找回密码
    public static final String QUERYFEERECORD       = BASEURL + "/rest/fee/queryfeerecord";//电子账户信息列表（第三方支付）
    public static final String QUERY_MAAS_COMMUNICATE = BASEURL + "/rest/communicate/query/maas/communication";//家园沟通信息列表
    public static final String HOMEBG                 = BASEURL + "/rest/advertisement/maa/main";//新版首页与乐园获取主题
    public static final String QUERY_COMMUNIDETAIL    = BASEURL + "/rest/communicate/query/communicationdtls";//查询单条家园互动
    public static final String QUERY_CIRCLEFRIEDN     = BASEURL + "/rest/circle/teacher/query/exchangelist4";//查询经验分享
    public static final String QUERY_CIRCLEFILTER     = BASEURL + "/rest/circle/teacher/query/exchangelist5";//查询经验分享(可筛选)
    public static final String QUERY_CIRCLEFRIEDNME   = BASEURL + "/rest/circle/query/sender3";//查询我的发布树洞
    /**
     * Same URL as EXCHANGELISTBYID further down; keep the two in step.
     */
    public static final String QUERY_CIRCLEFRIEDNBYID = BASEURL + "/rest/circle/teacher/query/exchangelistbyid";//查询指定经验分享 id
    public static final String TOOPEN                 = BASEURL + "/rest/maalogin/query/logincount";//教师端-查询参与度
    public static final String ADD_CIRCLEFRIEDN       = BASEURL + "/rest/circle/teacher/create/exchange2";//创建经验分享
    public static final String ADD_CIRCLEFRIEDN1      = BASEURL + "/rest/circle/teacher/create/exchange3";//修改树洞情绪3
    public static final String EXCHANGE               = BASEURL + "/rest/circle/teacher/updat/exchange";//修改树洞加锁、开启
    public static final String MESSAGESENDDETAIL      = BASEURL + "/rest/tasklist/update/senddetail";//查看任务详情后的更改点击查看
    public static final String ADD_CIRCLEFRIEDNASK    = BASEURL + "/rest/circle/teacher/create/exchangecomment2";//回复经验分享
    public static final String DEL_CIRCLEINFO         = BASEURL + "/rest/circle/teacher/delete/exchangeinfo";//删除经验分享详情
    public static final String QUERY_CIRCLECOMMENT_ABOUTME = BASEURL + "/rest/circle/teacher/query/exchangecomment/aboutme";//与我相关经验分享
    public static final String QUERY_INFORMATIONCATE  = BASEURL + "/rest/infomation/query/catelist";//新闻资讯分类列表
    /**
     * Differs from VIDEO_CHANNEL only in ending with /channelmaas rather than /channel/maas. The
     * two look alike but address different paths.
     */
    public static final String VIDEO_ALLCHANNEL        = BASEURL + "/rest/session/video/channelmaas";//家长端，获取该用户监控设备的父级分类
    public static final String QUERY_INFORMATIONCATE2 = BASEURL + "/rest/infomation/query/catelist2";//新闻资讯分类列表2
    public static final String CREATE_INFORMATIONCATE = BASEURL + "/rest/infomation/create/cate";//创建资讯类型信息
    public static final String QUERY_INFORMATION      = BASEURL + "/rest/infomation/query/infomationlist"; //资讯文章列表
    public static final String QUERY_INFORMATION2      = BASEURL + "/rest/infomation/query/infomationlist2"; //家园共育资讯
    public static final String VIDEO_CHANNEL          =  BASEURL+"/rest/session/video/channel/maas";//家长端/获取本班级上级外设备
    public static final String QUERY_INFORMATIONCONTENT = BASEURL + "/rest/infomation/query/infomation"; //资讯文章内容
    public static final String QUERY_INFORMATIONCONTENT2 = BASEURL + "/rest/infomation/query/infomation2"; //资讯文章内容2
    public static final String CREATE_ADVISE           = BASEURL  + "/rest/advise/create/newadvise2";//创建用户与开发者信息
    public static final String QUERY_INTERGRALS        = BASEURL + "/rest/intergral/query/intergraltask";//积分任务规则的接口
    public static final String QUERY_QIANDAO           = BASEURL + "/rest/intergral/add/num";//增加积分

    public static final String EMPDTL                   = BASEURL + "/rest/rongcloud/query/empdtl";//群组成员信息检索

    public static final String QUERY_USERLEAVEL         = BASEURL + "/rest/intergral/query/maap/userleavel";//用户等级排行榜
    /**
     * Template with one placeholder, {appid}, which the caller replaces.
     */
    public static final String MIANAD                   = BASEURL + "/rest/promotion/image/carousel/{appid}";// 商家首页轮播图片(nkapp需要传appid)
    public static final String FINDNOTIFICATIONBYID     = BASEURL + "/rest/notification/findnoticebyid/maas2";//根据消息id检索消息（家长端必须带id）
    public static final String ADD_ACCOUNT_DEVICES      = BASEURL + "/rest/messagepush/devicesinfo";//用户设备添加
    public static final String GET_AGENT                = BASEURL + "/rest/query/agentbysid";//代理商查询

    public  static final String GETREMINDER             = BASEURL + "/rest/messagepush/get/reminder/maas";//查询当前提醒

    public  static final String ADDLOGDEBUG             = BASEURL + "/rest/logdebug/add/unsid";//日志
    public  static final String GET_IMCHAT              = BASEURL + "/rest/imchat/query/maas/page";//私信检索
    public  static final String ADD_IMCHAT              = BASEURL + "/rest/imchat/add/maas/one";//保存私信(全部)

    public  static final String GET_CHATPARENT          = BASEURL + "/rest/imchat/query/parent";//查询家长

    public  static final String STORY_FINDSTORYINFO     = BASEURL + "/rest/story/query/storyinfo";//故事故事详情

    public  static final String STORY_FINDSTORYBYLABELANDNAME= BASEURL + "/rest/story/query/storybylabelandname";//故事故事列表

    public  static final String STORY_FINDSTORYINFOEPISODE= BASEURL + "/rest/story/query/storyinfoepisode";//故事选集详情

    public  static final String STORY_ADDPLAYERTIMES     = BASEURL + "/rest/story/add/storyinfoplayertimes";//故事播放次数
    public  static final String NKTOKEN                  = BASEURL + "/rest/rongcloud/query/nktoken";// 根据nkid查询融云token(easyphoto)
    public  static final String ListCHILD                  = BASEURL + "/rest/albumSchool/semester1";// 学期id检索
    public  static final String STORY_FINDCATE           = BASEURL + "/rest/story/query/storycate";//故事分类
    public  static final String STORY_FINDSTORYLABEL     = BASEURL + "/rest/story/query/storylabel";//故事标签
    /**
     * Task-list paths are spread through the class: TASKCOUNT, DELETETOTASK, MESSAGESENDDETAIL,
     * SENDDETAIL and this one. All share the /rest/tasklist root, so moving that root means
     * editing each of them.
     */
    public static final String TASKMAAP                 = BASEURL + "/rest/tasklist/query/taskmaap";//查询任务列表
    public static final String EXCHANGELISTBYID = BASEURL + "/rest/circle/teacher/query/exchangelistbyid";//查询指定经验分享
    public static final String SENDDETAIL               = BASEURL + "/rest/tasklist/query/senddetail";//查询指定任务的相关信息
    public static final String EGIS                     = BASEURL + "/rest/account/query/register";    //注册信息查询


    public static final String SERPHONEGETSMS           = BASEURL+"/rest/session/setphone/emp/getsms";//修改手机发送验证码短信


    public static final String SERPHONECHECKSMS         = BASEURL+"/rest/session/setphone/emp/checksms";//验证验证码和手机是否正确并修改

    public static final String GPSSPAN                  = BASEURL+"/rest/gps/set/timespan";//gps时间差


    public static final String ADDGPSBUS                = BASEURL+"/rest/gpsSchool/add/busgps";//接送孩子

    public static final String ADD_COURSE_REMINDER      = BASEURL+"/rest/messagepush/add/reminder/maa/forcourse";//添加课程提醒信息
    public static final String ADD_FOOD_REMINDER        = BASEURL+"/rest/messagepush/add/reminder/maa/forfoodday";//添加膳食提醒信息
    public static final String RDSERVER                 = BASEURL+"/rest/pubconfig/query/rdserver";//第六人cookie


    public static final String NEWSACTIVITY             =  BASEURL+"/rest/news/query/titlelist";//查询热点新闻和活动
    public static final String GIFT                     =  BASEURL+"/rest/redpack/query/pay";//发红包
    public static final String GIFTLOOSE                     =  BASEURL+"/rest/redpack/query/summary";//红包汇总
    public static final String SELECTSCHOOL             =  BASEURL+"/rest/school/nkregisterinfos";//选择幼托列表
    public static final String ADD_READNUM              =  BASEURL+"/rest/circle/add/readnum";//新闻乐园访问量+1


    public static final String QUESTIONNAIREACTIVITY    =  BASEURL+"/rest/qu/query/info";//查询问卷调查
    public static final String QUESTIONNAIREOK          =  BASEURL+"/rest/qu/add/info";//提交问卷调查

    public static final String BANK                     =  BASEURL+"/rest/redpack/save/bank";//保存银行卡信息
    public static final String WITHDRAW                 =  BASEURL+"/rest/redpack/save/withdraw";//家长提现



    public static final String CONSENT                      =  BASEURL+"/rest/account/save/childandfamily";//阅读详情后同意哦开启权限




    public static final String DELEDE                       =  BASEURL+"/rest/account/delete/task";//解绑

    public static final String COURSEARRANGEMENT                       =  BASEURL+"/rest/course/query/weekCourse";//课程安排




    /**
     * This constant and the five STREAMING constants after it sit under /rest/phoneonline, except
     * STREAMING_REGISTTENT, which shares their prefix but uses /rest/tenaccount.
     */
    public static final String PHONEONLINE_PHONEONLINEROOMLIST                       =  BASEURL+"/rest/phoneonline/query/roomlist";//教师端查询房间号列表

    public static final String STREAMING_ADDDIRECTSEEDING                       =  BASEURL+"/rest/phoneonline/add/activity";//教师端创建直播

    public static final String STREAMING_QUERYACTIVITYLIST                       =  BASEURL+"/rest/phoneonline/query/activitylist";//教师端直播列表

    public static final String STREAMING_QUERYACTIVITYDETAIL                       =  BASEURL+"/rest/phoneonline/query/activitydetail";//教师端直播详情

    public static final String STREAMING_CLOSSVEDIO                       =  BASEURL+"/rest/phoneonline/update/activity";//教师关闭直播

    public static final String STREAMING_DELETEVEDIO                       =  BASEURL+"/rest/phoneonline/delete/activity";//教师删除直播

    public static final String STREAMING_REGISTTENT                       =  BASEURL+"/rest/tenaccount/add";//租户注册

    /**
     * The QIANBAO constants from here to QIANBAOZHUCEA all sit under /rest/wallet. The three
     * constants between them use /rest/pay and /rest/funcpay instead.
     */
    public static final String QIANBAO                       =  BASEURL+"/rest/wallet/index";//钱包

    public static final String QIANBAOMINGXI                       =  BASEURL+"/rest/wallet/mybill";//钱包明细

    public static final String QIANBAOZHIFU                       =  BASEURL+"/rest/wallet/charge";//钱包支付

    public static final String QIANBAOYOUHUIQUAN                       =  BASEURL+"/rest/wallet/mycoupon";//钱包优惠券

    public static final String QIANBAOFAHONGBAO =  BASEURL+"/rest/wallet/rendredbag";//钱包发红包

    public static final String DRAWLIBRAYWEICHRT =  BASEURL+"/rest/pay/ten/topay";//生成ticket(租户)


    public static final String PAYOVER =  BASEURL+"/rest/funcpay/payover2";//微信支付宝打赏支付完成调用查询结果

    public static final String NEWORDERNO =  BASEURL+"/rest/funcpay/new/orderno4";//微信支付宝打赏支付

    public static final String QIANBAOTIXIAN =  BASEURL+"/rest/wallet/transfer";//钱包提现

    public static final String QIANBAOZHUCE =  BASEURL+"/rest/wallet/isreg";//钱包钱包电话号码查询

    public static final String QIANBAOYANZHENGMA =  BASEURL+"/rest/wallet/sendsms";//钱包短信验证码

    public static final String QIANBAOZHUCEA =  BASEURL+"/rest/wallet/reg";//钱包注册


    /**
     * These six use Constants.PSSHOST directly instead of BASEURL. The value is the same, but they
     * would not follow a change made only to BASEURL's initializer.
     */
    public  static final String PHOTOCATE         =  Constants.PSSHOST+"/rest/photocate/query/getcate";//获取相册分类
    public  static final String ALBUMPHOTO         =  Constants.PSSHOST+"/rest/photocate/query/getphotos";//获取该分类下的照片列表
    public  static final String ADDPHOTOS          =  Constants.PSSHOST+"/rest/photo/query/setphoto";//添加分类下的照片列表
    public  static final String ADDCATE            =  Constants.PSSHOST+"/rest/photocate/query/setcate";//添加分类
    public  static final String DELETECATE         =  Constants.PSSHOST+"/rest/photocate/query/deletecate";//删除分类
    public  static final String DELETEPHOTO        =  Constants.PSSHOST+"/rest/photo/query/deletephoto";//删除照片

    /**
     * Face endpoints use two path roots: /rest/wotu for registration and the photo URL, and
     * /rest/yshface for the three after them.
     */
    public  static final String REGISTEREDFACE        =  BASEURL+"/rest/wotu/add/person";//人脸注册
    public  static final String UFACEUPLOAD        =  BASEURL+"/rest/wotu/add/personfaseurl";//人脸保存照片url
    public  static final String FREEFACE        =  BASEURL+"/rest/yshface/save";//人脸判断是否为免费用户
    public  static final String FACEWAY        =  BASEURL+"/rest/yshface/whether";//人脸登录方式(老接口)
    public  static final String QUERYYSHfACE        =  BASEURL+"/rest/yshface/getysh";//人脸登录方式(新接口)


}
