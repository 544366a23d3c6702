/*
 * Groups the app's shared enums: two date-format choices and the server directory names that file
 * uploads are stored under.
 */
package com.valritia.productions.gardenworld.maas.common;

/**
 * 通用枚举类
 */
public class CommonEnumConstants {


	/**
	 * 时间转换类型
	 * */
	public enum DateFormatEnum {
		/**
		 * 带时间全的转换
		 * */
		FORMAT_DATE_FULLTIME,
		/**
		 * 带年月日
		 * */
		FORMAT_DATE_FULLDATE,
		
		FORMAT_TIME,

		/**
		 * 中国话时间显示
		 */
		CHINA_TIME
	}


	/**
	 * 时间转换类型
	 * */
	public enum DateFormatEnum2 {
		/**
		 * 带时间全的转换
		 * */
		FORMAT_DATE_FULLTIME,
		/**
		 * 带年月日
		 * */
		FORMAT_DATE_FULLDATE,

		FORMAT_TIME,
	}

	/**
	 * 上传文件在文件服务器上的目录
	 */
	public enum FileBaseUrlEnum {
		/**
		 * getValue() of the chosen constant is sent as the "baseurl" part by
		 * AbstractHttpMultipartPost, e.g. HEAD sends "head".
		 */
		HEAD("head"),
		CLASSPHOTO("classphoto"),
		CLASSMANAGER("classmanager"),
		CIRLEEXCHANGE("cirleexchange"),
		GRAPHIC("graphic"),
		GROUPUP("groupup"),
		GROWRECORDPHOTO("growrecordphoto"),
		IMMESSAGE("immessage"),
		SCHOOLNEW("schoolnew"),
		TODOTASK("todotask"),
		UFACEPHOTO("ufacephoto");

		private final String value;

		FileBaseUrlEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

}
