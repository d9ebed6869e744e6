/*
 * Holds the server endpoint URLs as static strings, plus a few mutable static fields that the app
 * shares. Every endpoint is the base address followed by a path ending in "?", so a caller appends
 * its query string straight after it. The base address and the image host are read from the system
 * properties "carmarket.base" and "carmarket.image", and each falls back to a built-in default
 * when its property is unset. All of this is fixed once, when the class is first loaded.
 */
package com.example.carhelp.tools;

import com.amap.api.location.AMapLocation;

import java.util.HashMap;
import java.util.List;

public class UrlCommon {
	/**
	 * The URL constants below are all concatenated from this value when the class initializes, so
	 * a change to the property after that has no effect on them. For example, with carmarket.base
	 * set to B, Login becomes B + "/interface/user/login.do?".
	 */
	public static final String BASE = System.getProperty("carmarket.base",
			"http://203.0.113.1:8083/carmarket");
	/* 图片服务器 */
	public static final String IMAGE = System.getProperty("carmarket.image",
			"http://203.0.113.2:8081");
	/* 注册 */
	public static final String Register = BASE + "/interface/user/register.do?";// 用户注册
	/**
	 * Each constant ends in "?", so parameters are appended as "key=value&key2=value2" with no
	 * further separator.
	 */
	public static final String SRegit = BASE + "/interface/user/cartype.do?";// 汽车品牌
	public static final String SRegit2 = BASE
			+ "/interface/user/carServices.do?";// 汽车服务
	/**
	 * Shop registration is split across two endpoints, shopregister.do and shopregistercar.do.
	 */
	public static final String ShopRegister = BASE
			+ "/interface/user/shopregister.do?";// 商家信息注册
	public static final String ShopRegister2 = BASE
			+ "/interface/user/shopregistercar.do?";// 商家信息注册2
	/**
	 * Password recovery also uses two endpoints, phoneregister.do followed by editpwd.do.
	 */
	public static final String ForgetPassword = BASE
			+ "/interface/user/phoneregister.do?";// 忘记密码
	public static final String ForgetPassword2 = BASE
			+ "/interface/user/editpwd.do?";// 忘记密码-修改密码

	/* 登录 */
	public static final String Login = BASE + "/interface/user/login.do?";// 用户登录

	/* 首页 */
	public static final String Home = BASE + "/interface/user/homepage.do?";// 首页
	public static final String Find = BASE + "/interface/user/found.do?";// 发现
	public static final String TeSeHuoDong = BASE
			+ "/interface/user/activity.do?";// 特色活动
	/**
	 * Lives under tbMessage rather than user, unlike the other home-page endpoints.
	 */
	public static final String JuBao = BASE
			+ "/interface/tbMessage/Report.do?";// 首页举报
	public static final String ProductInfo = BASE
			+ "/interface/user/productdeta.do?";// 二手车详情

	/* 商城 */
	public static final String XinPinShangShi = BASE
			+ "/interface/user/listed.do?";// 新品上市
	public static final String RenCaiZhaoPin = BASE
			+ "/interface/user/recruitment.do?";// 人才招聘
	public static final String HuoYuanShiChang = BASE
			+ "/interface/user/supply.do?";// 货源市场
	public static final String FaBuShop = BASE
			+ "/interface/user/releasedproducts.do?";// 发布二手车保存图片URL

	public static final String Details = BASE
			+ "/interface/user/details.do?";// 招聘详情
	public static final String SuccessQiangDan = BASE
			+ "/interface/tbMessage/orderqiang.do?";// 抢单成功
	public static final String QiangDanXiangQing = BASE
			+ "/interface/tbMessage/orderlist.do?";// 抢单详情
	public static final String QiangDanHuiFu = BASE
			+ "/interface/tbDemand/addRelease.do?";// 抢单回复

	/* 全局搜索 */
	public static final String SearchShop = BASE
			+ "/interface/user/homepageShhop.do?";

	/* 我的信息 */
	public static final String WoDeZiLiao = BASE
			+ "/interface/tbOrdinaryUser/sme.do?";// 个人中心
	/**
	 * The path here is changesme.do, while BianJiInfo below points to changeme.do, so the two
	 * names reach different endpoints.
	 */
	public static final String BianJiIofo = BASE
			+ "/interface/tbOrdinaryUser/changesme.do?";// 保存修改后的个人中心信息
	public static final String BianJiInfo = BASE
			+ "/interface/tbOrdinaryUser/changeme.do?";// 保存修改后的个人中心信息
	public static final String MyInfo = BASE
			+ "/interface/tbOrdinaryUser/me.do?";// 个人中心
	public static final String ShopInfo = BASE
			+ "/interface/tbOrdinaryUser/shopUserInfo.do?";// 我的商家资料
	public static final String FaBuInfo = BASE
			+ "/interface/user/releasedinfor.do?";// 发布信息

	// 认证信息上传图片地址
	public static final String ShopRenZheng = BASE
			+ "/interface/tbOrdinaryUser/renzhenge.do?";
	// 认证中获取图片
	public static final String getRenZhengPic = BASE
			+ "/interface/tbOrdinaryUser/huoquren.do?";

	/* 我的信息-我的收藏 */
	public static final String MyCollection = BASE
			+ "/interface/tbCollection/mycollect.do?";

	/* 我的订单 */
	public static final String MyOrder = BASE
			+ "/interface/tbMessage/myorder.do?";

	/* 我的需求 */
	public static final String MyXuQiu = BASE
			+ "/interface/tbMessage/mememand.do?";// 个人需求列表
	public static final String GetXuQiu = BASE
			+ "/interface/tbDemand/typecarlist.do?";// 获取汽车类型品牌

	/**
	 * Resolves to the same path, ReleaseDtail.do, as FaBuXiangQing below.
	 */
	public static final String GetXuQiuDetils = BASE
			+ "/interface/tbDemand/ReleaseDtail.do?";// 获取汽车需求详情
	public static final String QueRenJiaoYi = BASE
			+ "/interface/tbMessage/shopReply.do?";// 确认交易

	public static final String FaBuXiangQing = BASE
			+ "/interface/tbDemand/ReleaseDtail.do?";// 商家需求详情
	public static final String DelXuQiu = BASE
			+ "/interface/tbDemand/delete.do?";// 删除需求

	public static final String UpLoadPic = BASE
			+ "/interface/tbDemand/updateImage.do?";// 上传图片
	public static final String FaBuXuQiu = BASE
			+ "/interface/tbDemand/ReleaseCar.do?";// 发布需求
	public static final String MyService = BASE
			+ "/interface/tbOrdinaryUser/sevice.do?";// 我的服务
	/* 我的服务 */
	public static final String GetServices = BASE
			+ "/interface/tbDemand/optionList.do?";// 获取数据
	/**
	 * Identical in value to GetServices above, so either name can be used.
	 */
	public static final String GetService = BASE
			+ "/interface/tbDemand/optionList.do?";// 获取数据
	public static final String GetCarTypes = BASE
			+ "/interface/tbDemand/carList.do?";// 获取数据
	/**
	 * Identical in value to GetCarTypes above.
	 */
	public static final String GetCarType = BASE
			+ "/interface/tbDemand/carList.do?";// 获取数据
	public static final String AddService = BASE
			+ "/interface/tbOrdinaryUser/addsevice.do?";// 服务提交
	/**
	 * Not final and not initialized, so it stays null until some code assigns it, and every reader
	 * in the process sees the latest value written.
	 */
	public static String TypeSerivce;

	/* 消息接口-我的信息-商家回复 */
	public static final String Messge = BASE
			+ "/interface/tbMessage/message.do?";

	/* 查看软件版本 */
	public static final String Software = BASE
			+ "/interface/tbSoftware/dataList.do?";

	/* 临时定位地址 */
	public static AMapLocation myMapLocation;

	/**
	 * 获取推荐价
	 * */
	public static final String Title = BASE
			+ "/interface/user/Preferentialist.do?";
	/**
	 * The list counterpart of Title, served from Prelist.do instead of Preferentialist.do.
	 */
	public static final String TitleList = BASE
			+ "/interface/user/Prelist.do?";

	// VIP服务
	public static final String Vip = BASE
			+ "/interface/tbOrdinaryUser/vip.do?";

	// 用户取消收藏
	public static final String DeleCollection = BASE
			+ "/interface/tbCollection/decollection.do?";

	// 用户店铺展示页添加收藏
	public static final String AddCollection = BASE
			+ "/interface/tbCollection/addcollection.do?";

	// 店铺展示页添加评论
	public static final String AddComment = BASE
			+ "/interface/tbMessage/addcomment.do?";

	// 获取验证码
	public static final String GetNmuber = BASE + "/interface/user/invitation.do?";
	
	// 获取邀请码
	public static final String GetInvitation = BASE + "/interface/user/getinvitation.do?";
	// 获取邀请码
	public static final String GetInvitationF = BASE + "/interface/user/getinvitations.do?";
	
	// 获取推广人
		public static final String GetInvitationS = BASE + "/interface/user/getinvi.do?";
	

	// 反馈
	public static final String FanKui = BASE
			+ "/interface/tbOrdinaryUser/Feedback.do?";

	/**
	 * 订单相关
	 * */
	// 抢单接口
	public static final String QiangDan = BASE + "/interface/tbMessage/qiang.do?";
	// 确认服务
	public static final String QueDingFuWu = BASE + "/interface/tbMessage/orderOk.do?";
	// 商家回复
	public static final String ShopHuiFu = BASE + "/interface/tbMessage/Reply.do?";
	/**
	 * A mutable static list that is null until assigned, and shared by all code in the process.
	 */
	public static List<HashMap<String, Object>> list;

}
