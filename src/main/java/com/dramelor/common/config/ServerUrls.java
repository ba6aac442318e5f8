/*
 * Holds the network addresses the rest of the program reads: a base host for each backing service
 * (application, payment, search, messaging, file and image hosts) and, per endpoint, a full URL
 * made by appending a path to one of those hosts. Most strings end in "?param=" or "?", so a
 * request is complete only once its parameter is appended; a few end at the bare path. Every field
 * is public static and shared program-wide. The final fields built only from literals and other
 * constants are compile-time constants. The rest are evaluated once, in textual order, when the
 * class initializes, so each keeps the value its base field held at that moment.
 */
package com.dramelor.common.config;

public class ServerUrls {

    /**
     * Refers to appHostUrl by its class-qualified name, which Java allows before that field's
     * declaration. Because appHostUrl is a final String set from a literal, it is a compile-time
     * constant, so this whole expression is folded to the full address at compile time. If
     * appHostUrl lost its final modifier, this line would read it before assignment during class
     * initialization and produce "null/ws/v1/specSelect/...".
     */
    public static final String specClassifyByParentUrl = ServerUrls.appHostUrl + "/ws/v1/specSelect/getClassifyByParentId?param=";// 根据父分类id或属性获取某个分类详情
    /**
     * Relies on the same constant folding as the line above. Its path targets
     * classifyServiceWs/queryChildClassify, not the specSelect service.
     */
    public static final String classifyQueryChildUrl = ServerUrls.appHostUrl + "/ws/v1/classifyServiceWs/queryChildClassify?param=";// 根据父分类id或属性获取某个分类详情
    /**
     * Base host for most endpoints in this class. As a final literal, its value is copied into
     * every class that reads it at compile time, and so are the final fields derived from it. Code
     * compiled against an older value keeps that value until it is recompiled.
     */
    public static final String appHostUrl = "http://app2.tradeportal.example";
    /**
     * Complete search address on its own host and port 8888, with no query string. It is not
     * derived from appHostUrl, so changing that host does not move it.
     */
    public static final String searchUrl = "http://search2.tradeportal.example:8888/search/search";
    /**
     * Final and made of constants, so it is inlined at compile time like appHostUrl. The trailing
     * "param=" is empty, so the URL works only after a parameter value is appended.
     */
    public static final String currencyToLaobiUrl = appHostUrl + "/ws/v1/tranDetailsServiceWs/currencyToLaobi?param=";
    public static final String companyAuditUrl = appHostUrl + "/ws/v1/storeServiceWs/queryCompanyAudit?param=";
    public static final String countryByIdUrl = appHostUrl + "/ws/v1/dicService/ccc/findAllByCountryId?param=";//根据国家ID得到国家区号和手机号码位数
    /**
     * Base host for the payment endpoints further down. Those are non-final and are built from it
     * once at class initialization; for example, dealPaidUrl becomes payHostUrl +
     * "/pay/ws/v1/cpspServiceWs/dealPaid". Payment paths carry an extra "/pay" segment before
     * "/ws/v1".
     */
    public static final String payHostUrl = "http://pay2.tradeportal.example";
    public static final String newVersionUrl = appHostUrl + "/ws/v1/dicService/mvc/getNewVersion?param=";// 新版App
    // -----------------实时通讯-------------------
    public static String imHostUrl = "http://im.tradeportal.example:8878";
    /**
     * Host name and port for a separate connection to the messaging server. They are independent
     * of imHostUrl, whose HTTP port is 8878, so moving that server means updating imHostUrl,
     * imHostName and imPort together.
     */
    public static String imHostName = "im.tradeportal.example";
    public static int imPort = 19998;
    public static String imContextUrl = imHostUrl + "/cimls";
    /**
     * Ends with "?" so query parameters can be appended directly, as importUserUrl does with its
     * function parameter.
     */
    public static String httpServiceUrl = imContextUrl + "/service/HttpService?";
    /**
     * The download and upload endpoints share the /cimls context with httpServiceUrl and carry no
     * query string.
     */
    public static String userFileDownloadUrl = imContextUrl + "/service/UserFileDownload";
    public static String userFileUploadUrl = imContextUrl + "/service/UserFileUpload";
    /**
     * Batch translation endpoint on a separate host, not derived from appHostUrl.
     */
    public static String translateBatchUrl = "http://oapi.transhub.example/webservice/v1/jlzxWs/translateBatch?param=";
    /**
     * Addressed by a literal IP and port and ending in "?", so the caller supplies the whole query
     * string. It follows none of the host fields.
     */
    public static String allCountryByMccUrl = "http://203.0.113.34:20028/hotnews/getAllCountryByMCC?";
    /**
     * Both country image paths end in "/" so a file name can be appended directly. They differ
     * only in the directory, country1 versus country2.
     */
    public static String countryImagePathUrl1 = "http://f1.tradeportal.example/B2B/common/country1/";
    public static String countryImagePathUrl2 = "http://f1.tradeportal.example/B2B/common/country2/";
    // -------------------文件上传服务器地址-------------------
    public static String fileHostUrl = "http://f0.tradeportal.example";

    public static String importUserUrl = httpServiceUrl + "function=importAddUser&siteId=1&siteKey=YOUR_SITE_KEY&userType=0&userSex=0";

    //----------------------支付模块----------------------//
    public static String insertPaymentUrl = payHostUrl + "/pay/ws/v1/cpspServiceWs/insertPaymentInfo";
    //----------------------------支付完成回调---------------------//
    public static String dealPaidUrl = payHostUrl + "/pay/ws/v1/cpspServiceWs/dealPaid";
    //----------------------------支付签名---------------------//
    public static String fetchSignatureUrl = payHostUrl + "/pay/ws/v1/cpspServiceWs/fetchSignature?param=";
    /**
     * Served from appHostUrl, not payHostUrl, although it sits right after the payment group.
     */
    public static String topInquiryByClassifyUrl = appHostUrl + "/ws/v1/globalServiceWs/queryListTopInquiryByClassifyIds?param=";
    //----------------------------官方模板服务首页
    public static String storeTemplateHasTemplateUrl = appHostUrl + "/ws/storeTemplateHasTemplateServletToMobile?param=";
    /**
     * Uses the "/ws/...ServletToMobile" path form without the "/v1" segment, as do the store
     * template, country detail and continent detail entries around it.
     */
    public static String storeChannelUrl = appHostUrl + "/ws/storeChannelServletToMobile?param=";
    //----------------------------根据商铺ID查找与模板首页
    public static String storeTemplateUrl = appHostUrl + "/ws/storeTemplateServletToMobile?param=";
    //----------------------------根据国家ID获得国家名称，货币单位（首页）
    public static String countryDetailsUrl = appHostUrl + "/ws/countryDetailsServletToMobile?param=";
    //----------------------------根据洲Id获取详细信息（首页）
    public static String continentDetailsUrl = appHostUrl + "/ws/continentDetailsServletToMobile?param=";
    /**
     * Returns to the versioned "/ws/v1/" path form that most entries use.
     */
    public static String topicListUrl = appHostUrl + "/ws/v1/adMobileService/queryTopicList?param=";

    /**
     * The entries from here to dsFindListByTypeCodeUrl point at dicService sub-paths (ls, ds, ac,
     * lg, c, atc). Several pairs hold identical addresses, for example findListByTypeCodeUrl and
     * dsFindListByTypeCodeUrl, so changing an address means changing every field that holds it.
     */
    public static String defaultCountryUrl = appHostUrl + "/ws/v1/dicService/ls/findDefaultCountry?param=";
    public static String findListByTypeCodeUrl = appHostUrl + "/ws/v1/dicService/ds/findListByTypeCode?param=";
    public static String findAddressUrl = appHostUrl + "/ws/v1/dicService/ac/findAddress?param=";
    public static String findNextLevelsUrl = appHostUrl + "/ws/v1/dicService/ac/findNextLevels?param=";
    public static String dataByIdUrl = appHostUrl + "/ws/v1/dicService/ac/getDataById?param=";
    public static String dicListUrl = appHostUrl + "/ws/v1/dicService/ls/findList?param=";
    public static String dicLgListUrl = appHostUrl + "/ws/v1/dicService/lg/findList?param=";
    /**
     * Same address as findAddressUrl. The two are separate fields, so updating one does not update
     * the other.
     */
    public static String findAddressAltUrl = appHostUrl + "/ws/v1/dicService/ac/findAddress?param=";
    public static String findByLangCodeUrl = appHostUrl + "/ws/v1/dicService/ls/findByLangCode?param=";
    public static String findByContinentIdUrl = appHostUrl + "/ws/v1/dicService/ac/findByContinentId?param=";
    /**
     * Same address as specFindByCodeAltUrl further down.
     */
    public static String specFindByCodeUrl = appHostUrl + "/ws/v1/specSelect/findByCode?param=";
    public static String dicGetByCodeUrl = appHostUrl + "/ws/v1/dicService/c/getByCode?param=";
    public static String dicFindByClassifyIdsUrl = appHostUrl + "/ws/v1/dicService/ds/findByClassifyIds?param=";
    public static String atcFindAllByCodeUrl = appHostUrl + "/ws/v1/dicService/atc/findAllByCode?param=";
    public static String atcFindAllUrl = appHostUrl + "/ws/v1/dicService/atc/findAll?param=";
    /**
     * Identical to findListByTypeCodeUrl above.
     */
    public static String dsFindListByTypeCodeUrl = appHostUrl + "/ws/v1/dicService/ds/findListByTypeCode?param=";

    public static String goodsQueryUrl = appHostUrl + "/ws/v1/goodsServiceWs/query?param=";
    //----------------------------抢先报价
    public static String grabGoodsByIdUrl = appHostUrl + "/ws/v1/goodsServiceWs/getGrabGoodsById?param=";
    /**
     * Id lookup and query for the mjb service, parallel to the goods entries. The grab variant
     * below calls a separate getGrabMjbById method.
     */
    public static String mjbByIdUrl = appHostUrl + "/ws/v1/mjbServiceWs/getMjbById?param=";
    public static String mjbQueryUrl = appHostUrl + "/ws/v1/mjbServiceWs/query?param=";
    //----------------------------抢先报价
    public static String grabMjbByIdUrl = appHostUrl + "/ws/v1/mjbServiceWs/getGrabMjbById?param=";
    /**
     * Identical address to offerQueryPageBothAltUrl further down.
     */
    public static String offerQueryPageBothUrl = appHostUrl + "/ws/v1/offerServiceWs/queryPageBoth?param=";
    /**
     * Same address as auditStoreByMemberIdAltUrl further down. The grab variant that follows calls
     * a different server method.
     */
    public static String auditStoreByMemberIdUrl = appHostUrl + "/ws/v1/storeServiceWs/queryAuditStoreByMemberId?param=";
    //----------------------------抢先初审
    public static String grabAuditStoreByMemberIdUrl = appHostUrl + "/ws/v1/storeServiceWs/queryGrabAuditStoreByMemberId?param=";

    //----------------------------资讯
    public static String dynamicQueryPageUrl = appHostUrl + "/ws/v1/dynamicServiceWs/queryPage?param=";
    /**
     * Same dynamic service as the paged query above, but it calls query rather than queryPage.
     */
    public static String dynamicQueryUrl = appHostUrl + "/ws/v1/dynamicServiceWs/query?param=";

    //----------------------------供应信息
    public static String goodsQueryPageShopUrl = appHostUrl + "/ws/v1/goodsServiceWs/queryPageShop?param=";
    /**
     * The shop listing above has an identical twin, goodsQueryPageShopAltUrl, so both fields need
     * editing together.
     */
    public static String goodsQueryPageGrabUrl = appHostUrl + "/ws/v1/goodsServiceWs/queryPageGrab?param=";
    //-----------------------------公司信息------//
    public static String storeInfoUrl = appHostUrl + "/ws/v1/storeServiceWs/queryStoreInfo?param=";

    //----------------------------求购信息
    public static String mjbQueryPageShopUrl = appHostUrl + "/ws/v1/mjbServiceWs/queryPageShop?param=";
    /**
     * The shop listing above has an identical twin, mjbQueryPageShopAltUrl, further down.
     */
    public static String mjbQueryPageGrabUrl = appHostUrl + "/ws/v1/mjbServiceWs/queryPageGrab?param=";

    //----------------------------询价报价---------------------------//
    public static String inquiryInsertUrl = appHostUrl + "/ws/v1/inquiryServiceWs/insert?param=";
    /**
     * Same address as inquiryInsertUrl.
     */
    public static String inquiryInsertAltUrl = appHostUrl + "/ws/v1/inquiryServiceWs/insert?param=";

    //----------------------------展览-----------------------------//
    public static String exhibitionClassifyListUrl = appHostUrl + "/ws/v1/exhibitionServicesWs/queryExhibitionClassifyListsWs?param=";    //----------------------------展会分类
    public static String exhibitionJpUrl = appHostUrl + "/ws/v1/exhibitionServicesWs/queryExhibitionJpWs?param=";    //----------------------------广告头条展示
    public static String exhibitionDetailsListUrl = appHostUrl + "/ws/v1/exhibitionServicesWs/queryExhibitionDetailsListWs?param=";    //----------------------------展会列表
    public static String exhibitionContentUrl = appHostUrl + "/ws/v1/exhibitionServicesWs/queryExhibitionContentWs?param=";    //----------------------------展会内容
    public static String exhibitionInsertEnrollUrl = appHostUrl + "/ws/v1/exhibitionServicesWs/exhibitionInsertEnrollWs?param=";    //----------------------------数据库填写报名注册
    public static String exhibitionConRowEnrollUrl = appHostUrl + "/ws/v1/exhibitionServicesWs/exhibitionConRowEnrollWs?param=";    //-----------------------------参展状态
    /**
     * Same path as specClassifyByParentUrl at the top. This field is non-final, though, so it is
     * built at class initialization instead of being folded into a constant, and it can be
     * reassigned independently.
     */
    public static String specClassifyByParentIdUrl = appHostUrl + "/ws/v1/specSelect/getClassifyByParentId?param=";
    public static String specFindClassifyUrl = appHostUrl + "/ws/v1/specSelect/findClassify?param=";
    public static String specFindByCodeWebEncryUrl = appHostUrl + "/ws/v1/specSelect/findByCodeWebEncry?param=";
    /**
     * Duplicates specFindByCodeUrl.
     */
    public static String specFindByCodeAltUrl = appHostUrl + "/ws/v1/specSelect/findByCode?param=";

    //----------------------热报榜
    public static String searchRankPageUrl = appHostUrl + "/ws/v1/Rank/getSearchRankDataByPage?param=";
    //------------------------------------------------讨论区
    //----------------------热贴榜
    public static String boardHotPostListUrl = appHostUrl + "/ws/v1/boardServicesWs/queryHotPostList";
    //----------------------分类名称
    public static String boardListUrl = appHostUrl + "/ws/v1/boardServicesWs/queryBoardList";
    //----------------------分类帖子列表
    public static String clubPostListUrl = appHostUrl + "/ws/v1/boardServicesWs/queryClbPostList?param=";
    //--------------------------俱乐部列表
    public static String clubListUrl = appHostUrl + "/ws/v1/boardServicesWs/queryClubList?param=";
    //----------------------------加入俱乐部
    public static String joinClubUrl = appHostUrl + "/ws/v1/boardServicesWs/joinClub?param=";
    //-------------------------------退出俱乐部
    public static String quitClubUrl = appHostUrl + "/ws/v1/boardServicesWs/quitClub?param=";
    //-------------------------------俱乐部攻略帖列表
    public static String clubPostListAltUrl = appHostUrl + "/ws/v1/boardServicesWs/queryClbPostList?param=";
    //--------------------------------------我的俱乐部
    public static String myClubListUrl = appHostUrl + "/ws/v1/boardServicesWs/queryMyClubList?param=";
    //--------------------------------是否是俱乐部会员
    public static String isClubMemberUrl = appHostUrl + "/ws/v1/boardServicesWs/queryIsClubMember?param=";
    //-------------------------------帖子详情
    public static String clubPostDetailUrl = appHostUrl + "/ws/v1/boardServicesWs/queryClbPostDetail?param=";
    //---------------------------------行情订阅
    public static String subscribeQueryPageUrl = appHostUrl + "/ws/v1/subscribeInfoServiceWs/queryPage?param=";
    public static String subscribeFrequencyUrl = appHostUrl + "/ws/v1/subscribeInfoServiceWs/subscribeInfoFequencyQuery?param=";
    public static String subscribeQueryTypeUrl = appHostUrl + "/ws/v1/subscribeInfoServiceWs/subscribeInfoQueryType?param=";
    /**
     * Unlike the surrounding subscription entries, insert and update have no "?param=" suffix, so
     * no parameter value is appended to them.
     */
    public static String subscribeInsertUrl = appHostUrl + "/ws/v1/subscribeInfoServiceWs/insert";
    public static String subscribeUpdateUrl = appHostUrl + "/ws/v1/subscribeInfoServiceWs/update";
    public static String subscribeDeleteUrl = appHostUrl + "/ws/v1/subscribeInfoServiceWs/deleteById?param=";
    public static String subscribeQueryByIdUrl = appHostUrl + "/ws/v1/subscribeInfoServiceWs/queryById?param=";
    public static String subscribeLanguageUrl = appHostUrl + "/ws/v1/subscribeInfoServiceWs/querySubscribeLanguage?param=";
    //-------------------------------------------收藏夹
    public static String favoritesInsertUrl = appHostUrl + "/ws/v1/memberFavoritesServiceWs/insert";
    /**
     * Favorites follow the subscription pattern: the insert above ends at the path, while query,
     * paged queries and delete take a param value.
     */
    public static String favoritesQueryUrl = appHostUrl + "/ws/v1/memberFavoritesServiceWs/query?param=";
    public static String favoritesQueryPageProductUrl = appHostUrl + "/ws/v1/memberFavoritesServiceWs/queryPageProduct?param=";
    public static String favoritesQueryPageShopUrl = appHostUrl + "/ws/v1/memberFavoritesServiceWs/queryPageShop?param=";
    public static String favoritesDeleteUrl = appHostUrl + "/ws/v1/memberFavoritesServiceWs/deleteById?param=";
    //--------------------------------------行情报价
    public static String offerInsertUrl = appHostUrl + "/ws/v1/offerServiceWs/insert";
    //--------------------------------登录
    public static String registrationUrl = appHostUrl + "/ws/v1/memberServiceWs/registration?param=";
    /**
     * The login and registration entries all end in an empty param value. sendSmsUrl belongs to a
     * separate sendSmsWsService.
     */
    public static String userLoginB2BUrl = appHostUrl + "/ws/v1/memberServiceWs/userLoginForB2B?param=";
    public static String insertOAuthMemberUrl = appHostUrl + "/ws/v1/memberServiceWs/insertOAuthMember?param=";
    public static String memberByOpenIdUrl = appHostUrl + "/ws/v1/memberServiceWs/queryMemberInfoByOpenId?param=";
    public static String checkEmailRegisterUrl = appHostUrl + "/ws/v1/memberServiceWs/checkEmailIsRegister?param=";
    public static String sendSmsUrl = appHostUrl + "/ws/v1/sendSmsWsService/sendSms?param=";
    //--------------------------------------APP申请
    public static String checkCountryUrl = appHostUrl + "/ws/v1/applicationServiceWs/checkCountry?param=";
    public static String insertAppUrl = appHostUrl + "/ws/v1/applicationServiceWs/insertApp?param=";
    //--------------------------------------根据会员id查询语言
    public static String storeLanguageUrl = appHostUrl + "/ws/v1/storeServiceWs/queryLanguage?param=";
    //--------------------------------------我的钱包
    public static String annualFeeDynamicUrl = appHostUrl + "/ws/v1/tranDetailsServiceWs/annualFeeDynamicinfo?param=";
    /**
     * Wallet figures come from tranDetailsServiceWs, while the member lookup just below uses
     * memberServiceWs.
     */
    public static String virtualCurrencyUrl = appHostUrl + "/ws/v1/tranDetailsServiceWs/queryVirtualCurrency?param=";
    public static String memberQueryUrl = appHostUrl + "/ws/v1/memberServiceWs/query?param=";
    //-------------------------------------求购列表
    public static String mjbQueryCountListUrl = appHostUrl + "/ws/v1/mjbServiceWs/queryCountList?param=";
    //-------------------------------------供应列表
    public static String goodsQueryCountListUrl = appHostUrl + "/ws/v1/goodsServiceWs/queryCountList?param=";
    /**
     * Identical to goodsQueryPageShopUrl.
     */
    public static String goodsQueryPageShopAltUrl = appHostUrl + "/ws/v1/goodsServiceWs/queryPageShop?param=";
    //--------------------------------------删除供应
    public static String goodsDeleteUrl = appHostUrl + "/ws/v1/goodsServiceWs/deleteById?param=";
    //--------------------------------------供应下架
    public static String goodsSoldOutUrl = appHostUrl + "/ws/v1/goodsServiceWs/soldOutById?param=";
    //-------------------------------------供应上架
    public static String goodsAddedUrl = appHostUrl + "/ws/v1/goodsServiceWs/addedGoods?param=";

    //-------------------------------------------求购上架
    public static String mjbAddedUrl = appHostUrl + "/ws/v1/mjbServiceWs/addedMjb?param=";
    /**
     * Identical to storeLanguageUrl.
     */
    public static String storeLanguageAltUrl = appHostUrl + "/ws/v1/storeServiceWs/queryLanguage?param=";
    /**
     * Identical to mjbQueryPageShopUrl.
     */
    public static String mjbQueryPageShopAltUrl = appHostUrl + "/ws/v1/mjbServiceWs/queryPageShop?param=";
    public static String mjbQueryCountsUrl = appHostUrl + "/ws/v1/mjbServiceWs/queryCounts?param=";
    public static String mjbSoldOutUrl = appHostUrl + "/ws/v1/mjbServiceWs/soldOutById?param=";
    public static String mjbDeleteUrl = appHostUrl + "/ws/v1/mjbServiceWs/deleteById?param=";
    public static String inquiryQueryPageUrl = appHostUrl + "/ws/v1/inquiryServiceWs/queryPage?param=";
    public static String inquiryQueryPageBothUrl = appHostUrl + "/ws/v1/inquiryServiceWs/queryPageBoth?param=";
    /**
     * Identical to offerQueryPageBothUrl.
     */
    public static String offerQueryPageBothAltUrl = appHostUrl + "/ws/v1/offerServiceWs/queryPageBoth?param=";
    public static String inquiryQueryCountsUrl = appHostUrl + "/ws/v1/inquiryServiceWs/queryCounts?param=";
    public static String inquiryLanguageUrl = appHostUrl + "/ws/v1/inquiryServiceWs/queryLanguage?param=";
    public static String offerLanguageUrl = appHostUrl + "/ws/v1/offerServiceWs/queryLanguage?param=";
    /**
     * receiveMessageServiceWs serves the received list. The sendMessageServiceWs, draftServiceWs
     * and garbageServiceWs entries below serve the sent, draft and garbage lists with matching
     * paged query, lookup-by-id and delete methods.
     */
    public static String receiveLanguageUrl = appHostUrl + "/ws/v1/receiveMessageServiceWs/queryLanguage?param=";
    public static String receiveCountsPadUrl = appHostUrl + "/ws/v1/receiveMessageServiceWs/queryCountsPadMessage?param=";
    public static String offerQueryPageUrl = appHostUrl + "/ws/v1/offerServiceWs/queryPage?param=";
    public static String inquiryQueryUrl = appHostUrl + "/ws/v1/inquiryServiceWs/query?param=";
    public static String offerQueryUrl = appHostUrl + "/ws/v1/offerServiceWs/query?param=";
    public static String receiveCountsUrl = appHostUrl + "/ws/v1/receiveMessageServiceWs/queryCounts?param=";
    public static String receiveQueryPageUrl = appHostUrl + "/ws/v1/receiveMessageServiceWs/queryPageReceive?param=";
    public static String receiveDeleteUrl = appHostUrl + "/ws/v1/receiveMessageServiceWs/deleteById?param=";
    /**
     * System messages go through sendMessageServiceWs, which has its own queryPageSystem,
     * getSystemById and deleteSystemById methods.
     */
    public static String sendSystemQueryPageUrl = appHostUrl + "/ws/v1/sendMessageServiceWs/queryPageSystem?param=";
    public static String sendSystemByIdUrl = appHostUrl + "/ws/v1/sendMessageServiceWs/getSystemById?param=";
    public static String draftQueryPageUrl = appHostUrl + "/ws/v1/draftServiceWs/queryPageDraft?param=";
    public static String draftDeleteUrl = appHostUrl + "/ws/v1/draftServiceWs/delDraft?param=";
    public static String garbageQueryPageUrl = appHostUrl + "/ws/v1/garbageServiceWs/queryPageGarbage?param=";
    public static String garbageDeleteUrl = appHostUrl + "/ws/v1/garbageServiceWs/delGarbage?param=";
    public static String sendQueryPageUrl = appHostUrl + "/ws/v1/sendMessageServiceWs/queryPageSend?param=";
    public static String sendDeleteUrl = appHostUrl + "/ws/v1/sendMessageServiceWs/deleteById?param=";
    public static String sendDeleteSystemUrl = appHostUrl + "/ws/v1/sendMessageServiceWs/deleteSystemById?param=";
    public static String sendOneKeyReadUrl = appHostUrl + "/ws/v1/sendMessageServiceWs/oneKeyRead?param=";
    /**
     * Identical to auditStoreByMemberIdUrl.
     */
    public static String auditStoreByMemberIdAltUrl = appHostUrl + "/ws/v1/storeServiceWs/queryAuditStoreByMemberId?param=";
    public static String classifyAllByIdUrl = appHostUrl + "/ws/v1/classifyServiceWs/getAllById?param=";
    public static String classifyNameByIdsUrl = appHostUrl + "/ws/v1/classifyServiceWs/getClassifyNameByIds?param=";
    public static String validateRechargeUrl = appHostUrl + "/ws/v1/tranDetailsServiceWs/validateRecharge?param=";
    /**
     * Transaction listings come in pairs, one under virtualTranDetailsServiceWs and one under
     * tranDetailsServiceWs, sharing the method names queryPageSandE, languageQueryList and query.
     */
    public static String virtualQueryPageSandEUrl = appHostUrl + "/ws/v1/virtualTranDetailsServiceWs/queryPageSandE?param=";
    public static String tranQueryPageSandEUrl = appHostUrl + "/ws/v1/tranDetailsServiceWs/queryPageSandE?param=";
    public static String tranLanguageQueryUrl = appHostUrl + "/ws/v1/tranDetailsServiceWs/languageQueryList?param=";
    public static String virtualLanguageQueryUrl = appHostUrl + "/ws/v1/virtualTranDetailsServiceWs/languageQueryList?param=";
    public static String tranQueryUrl = appHostUrl + "/ws/v1/tranDetailsServiceWs/query?param=";
    public static String virtualQueryUrl = appHostUrl + "/ws/v1/virtualTranDetailsServiceWs/query?param=";
    public static String receiveByIdUrl = appHostUrl + "/ws/v1/receiveMessageServiceWs/getReceiveById?param=";
    public static String sendByIdUrl = appHostUrl + "/ws/v1/sendMessageServiceWs/getSendById?param=";
    /**
     * Replies and new messages also pass their data as the param value rather than to a bare path.
     */
    public static String sendAddReplyUrl = appHostUrl + "/ws/v1/sendMessageServiceWs/addReply?param=";
    public static String sendInsertUrl = appHostUrl + "/ws/v1/sendMessageServiceWs/insert?param=";
    public static String draftAddUrl = appHostUrl + "/ws/v1/draftServiceWs/addDraft?param=";
    public static String draftByIdUrl = appHostUrl + "/ws/v1/draftServiceWs/getDraftById?param=";
    public static String garbageByIdUrl = appHostUrl + "/ws/v1/garbageServiceWs/getGarbageById?param=";
    public static String favoritesLanguageUrl = appHostUrl + "/ws/v1/memberFavoritesServiceWs/queryLanguage?param=";
    public static String helpSuggestComplainUrl = appHostUrl + "/ws/v1/cmsHelpServicesWs/cmsHelpSuggestComplainInsert?param=";// 投诉建议


    //-------------------------------------------
    //Android版本
    public static String androidVersionList = "Android_1,Android_2,Android_3_1,Android_3_2,Android_3_3,Android_4,Android_5,Android_6,Android_7,Android_8,Android_9";

    /**
     * Special-field lookup by product on the specSelect service. Like most entries, it is
     * non-final and computed at class initialization.
     */
    public static String specFindByClassifyProductUrl = appHostUrl + "/ws/v1/specSelect/findByClassifyProduct?param=";    // 根据product查询特殊字段信息
    //********************************************************************************
    public static String b2bBaseUrl = "http://f3.tradeportal.example/B2B/";
    //------------------------------------------------------------------------------------------
    public static String apkDownloadUrl = "http://m.tradeportal.example/Mobile/tradeportal.apk";

    //----------------------------以下名称与上面的地址相同（调用处使用的名称）
    public static String BUY_DETAIL = mjbQueryUrl;// 求购详情
    /**
     * These aliases copy the referenced field's value once, during class initialization.
     * Reassigning mjbQueryUrl, offerQueryPageBothUrl, offerInsertUrl or exhibitionContentUrl later
     * does not change BUY_DETAIL, QUOTE_CONTACT, SUBMIT_QUOTE or EXHIBITION_DETAIL_URL. Each alias
     * must also stay declared below its source, or it would copy null.
     */
    public static String QUOTE_CONTACT = offerQueryPageBothUrl;// 求购的报价联系人
    /**
     * Inherits offerInsertUrl, which has no query suffix, so nothing is appended to this address.
     */
    public static String SUBMIT_QUOTE = offerInsertUrl;// 提交报价
    public static String EXHIBITION_DETAIL_URL = exhibitionContentUrl;// 展会内容
}
