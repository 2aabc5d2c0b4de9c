/*
 * Application-wide constants: thread pool sizing, 'T'/'F' character flags, the four present type
 * codes, the server base URL and session id, social login keys and scope, and the sharing message.
 * SERVER_HOST, JSESSIONID and SHARING are not final, so any code can reassign them as shared
 * state.
 */
package com.ft.newguess.utils;

public class ConstantS {
	/**
	 * 线程池最大任务数量
	 */
	public static final int THREADPOOL_MAXNUM = 15;
	/**
	 * 线程池活动线程数
	 */
	public static final int THREADPOOL_CORESIZE = THREADPOOL_MAXNUM ;
	/**
	 * 空闲线程存活时间
	 */
	public static final int THREADPOOL_KEEPALIVETIME = 3000;
	/**
	 * Booleans are carried as these single characters.
	 */
	public static final char CHAR_TRUE = 'T';
	public static final char CHAR_FALSE = 'F';
	/**
	 * 赠品类型四种：0：真实赠品，1.虚拟赠品，2.促销促销码，3.兑换码
	 */
	public static final int PRESENT_STARTFLAG_REAL= 0;
	public static final int PRESENT_STARTFLAG_UNREAL = 1;
	public static final int PRESENT_STARTFLAG_PROMOTION = 2;
	public static final int PRESENT_STARTFLAG_EXCHANGE = 3;
	
	/**
	 * Ends with a slash, so a relative path appended to it forms a full URL.
	 */
	public static String  SERVER_HOST = "http://www.server.example:8088/NewsGuess/";//服务器

	/**
	 * Stays null until some code assigns it.
	 */
	public static String  JSESSIONID;
	public static final String SINA_WEIBO_APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";
	public static final String SINA_WEIBO_REDIRECT_URL = "http://www.redirect.example/";
	/**
	 * Permissions are joined into one comma-separated string with no spaces.
	 */
	public static final String SINA_WEIBO_SCOPE = 
			"email,"
			+ "direct_messages_read,"
			+ "direct_messages_write,"
			+ "friendships_groups_read,"
			+ "friendships_groups_write,"
			+ "statuses_to_me_read,"
			+ "follow_app_official_microblog,"
			+ "invitation_write";
	
	public static final String TENCENT_WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
	
	public static String SHARING = "#新闻猜猜猜#我给大家介绍一款很好的软件,新闻猜猜猜http://www.app.example/ ！小伙伴们，我在这，你们在哪？";
	
}
