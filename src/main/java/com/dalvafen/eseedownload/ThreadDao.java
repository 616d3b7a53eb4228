/*
 * Storage contract for each download thread's record of start, end and finished, keyed by url,
 * name and thread id.
 */
package com.dalvafen.eseedownload;

import java.util.List;

public interface ThreadDao {
	//插入线程信息
	public void insertToTable(ThreadInfo info,String name);
	//删除线程信息
	public void deleteInfo(String url);
	//更新线程信息
	public void updateThread(String name,int thread_Id,int finished);
	//查询文件的线程信息
	@SuppressWarnings("rawtypes")
	public List getThread(String url,String name);
	//判断线程信息是否存在
	boolean isExists(String url, int threadId);

}
