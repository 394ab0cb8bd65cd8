/*
 * Holds the endpoint URLs for the risk service, each built by appending a fixed relative path to
 * one base address read from configuration.
 */
package com.wellebex.business.utils;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;

/**
 * <功能描述> risk请求接口连接
 */

public class RiskRequset {
	/**
	 * Read once when the class is initialized, so later configuration changes never reach these
	 * constants.
	 */
	public final static String BASE_URL = HsConfiguration.getInstance().getParamConfig().getConfig(ParamConfig.RISK_SERVER_ADDRESS);

	/**
	 * Paths are appended with no separator, so the configured base must end with one; a base of
	 * "host/" yields "host/yafco/queryForClient.json".
	 */
	public final static String QUERY_FOR_CLIENT = BASE_URL + "yafco/queryForClient.json"; //查询完成风评测
	public final static String SEARCH_CUSTOMER = BASE_URL + "citicsf/searchCustomer.json"; //客户基本信息查询
	public final static String GET_ONE_PAPER_ALL = BASE_URL + "citicsf/getOnePaperAll.json";
	public final static String COUNT_QUESTION_ANSWER = BASE_URL + "citicsf/countQuestionAnswer.json";
	public final static String CONFIRM_QUESTION_ANSWER = BASE_URL + "citicsf/comfireQuestionAnswer.json";
	
	/**
	 * The task constants share a prefix with QUERY_FOR_CLIENT.
	 */
	public final static String ADD_TASK_FOR_DOCUMENT = BASE_URL + "yafco/addTaskForDocument.json"; //添加任务-签约文档签署
	public final static String QUERY_FOR_TASK_DOC = BASE_URL + "yafco/queryForTaskDoc.json"; //查询任务，流水号
	public final static String SUBMIT_TASK_FOR_DOCUMENT = BASE_URL + "yafco/submitTaskForDocument.json"; //提交任务
	public final static String QUERY_PROPER_DICT = BASE_URL + "yafco/queryProperDict.json"; //查询参数


}
