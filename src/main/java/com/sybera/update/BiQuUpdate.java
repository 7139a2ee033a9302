/*
 * Holds the parsed update-check reply: a status flag, an error message and the nested update
 * details that BiQuUpdateInfoGetter reads.
 */
package com.sybera.update;

public class BiQuUpdate {
    public boolean resultStatus;
    public BiQuUpdateBean resultData;
    public String errorMessage;
    
    public class BiQuUpdateBean {
		/**
		 * BiQuUpdateInfoGetter offers an update only when this is "Y", ignoring case.
		 */
		public String isUpdate = "N";
		public String updateurl = "";
		public String desc= ""; // 版本更新说明
		public String versionName= ""; // 版本名称，比如1.01
		public int versionCode; // 版本号，比如2
		public String packageName = ""; // 包名
		public int id; // 应用id
		public boolean bForceUpdate = false; // 是否需要强制更新
		public String openChannel = ""; // 开放渠道，比如： AppChina-应用汇， Google
		}
}
