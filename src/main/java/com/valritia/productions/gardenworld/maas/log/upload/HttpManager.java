/*
 * Uploads every regular file in a fixed log folder on external storage, together with optional
 * string parameters, as one multipart POST. The files are deleted only if the server answers with
 * a non-empty body. The folder listing is taken once and reused for the delete, so files written
 * after it stay. Any exception, including a missing folder, returns false and leaves the files in
 * place.
 */
package com.valritia.productions.gardenworld.maas.log.upload;

import android.os.Environment;

import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.CustomMultipartEntity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpManager {
	/**
	 * 上传日志目录下的文件，上传成功后删除这些文件
	 * 
	 * @param params
	 *            服务器端普通参数
	 * @return 上传结果
	 */
	public static boolean uploadFile(HttpParameters params) {
		String rs = null;
		String url = PssUrlConstants.UPLOAD_IMGS;
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/Dubugerror/maas/";
		boolean isWrieSuccess = true;
		HttpClient client = new DefaultHttpClient();
		String[] uploadedNames = null;
		HttpContext context = new BasicHttpContext();
		HttpPost post = new HttpPost(url);
		try {
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
						}
					});
			File dictionary = new File(path);
			// list() gives null when the folder does not exist, so names.length throws, the catch
			// sets false, and the null uploadedNames is never reached.
			String names[] = dictionary.list();
			uploadedNames = names;
			for (int z = 0; z < names.length; z++) {
				File filez = new File(path + names[z]);
				if (!filez.isDirectory()) {
					// Part names use the listing index, so subdirectories leave gaps: files at
					// indexes 0 and 2 become data0 and data2.
					multipartContent.addPart("data" + z, new FileBody(filez));// 文件数据
				}

			}
			if (params != null) {
				// 请求字符串
				for (int i = 0; i < params.size(); i++) {
					String key = params.getKey(i);
					// A null value makes toString() throw, which fails the whole upload.
					Object obj = params.getValue(key);
					multipartContent.addPart(key,
							new StringBody(obj.toString()));
				}
			}
			post.setEntity(multipartContent);
			HttpResponse response = client.execute(post, context);
			rs = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			isWrieSuccess = false;
		} finally {
			// Runs whether execute succeeded or threw, releasing the connection before any file is
			// touched.
			client.getConnectionManager().shutdown();
		}
		// A request that completes with a null or empty body still counts as a failure, so nothing
		// is deleted.
		if (StringUtils.isEmpty(rs)) {

			isWrieSuccess = false;
		}
		if (isWrieSuccess) {

			for (int j = 0; j < uploadedNames.length; j++) {
				File filesd = new File(path + uploadedNames[j]);
				if (!filesd.isDirectory()) {
					filesd.delete();
				}
			}
		}
		return isWrieSuccess;

	}
}
