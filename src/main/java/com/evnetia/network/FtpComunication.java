/*
 * Handles FTP transfers between this device and one remote base directory on one host and account,
 * using the Apache Commons Net FTPClient. Call openConnect before any transfer and closeConnect
 * after. loadRemoteView lists the base directory into remoteFile and records in position the index
 * of the first entry whose name ends with a given suffix. download reads that index, so
 * loadRemoteView must return true first. download and uploading both walk directories recursively,
 * tracking the remote working directory in currentPath and adding transferred byte counts to
 * response.
 */
package com.evnetia.network;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP client of the photo upload. It is no screen, so it can be built and used on a background
 * thread.
 */
public class FtpComunication {

	private String hostName;
	private String userName;
	private String password;
	/**
	 * Remote directory the recursion is currently in; download and uploading reset it to
	 * mRemotePath before they start.
	 */
	private String currentPath = "";
	private String mRemotePath = "";
	/**
	 * Running byte total for the current download or upload, reset to 0 at the start of each.
	 */
	private double response;
	private FTPClient ftpClient;
	/**
	 * Filled by listFiles, which appends to this list; position indexes into it.
	 */
	private List<FTPFile> remoteFile;
	private int position;

	public FtpComunication(String hostName, String userName, String password,
			String remotePath) {
		super();
		this.hostName = hostName;
		this.userName = userName;
		this.password = password;
		this.ftpClient = new FTPClient();
		this.remoteFile = new ArrayList<FTPFile>();
		this.mRemotePath = remotePath;
	}

	public boolean loadRemoteView(String fileName){
		try {
			// A fresh list is needed because listFiles appends rather than replaces, so without it
			// a repeated call would keep old entries and shift indexes.
			remoteFile = new ArrayList<FTPFile>();
			remoteFile = listFiles(mRemotePath);
			Log.v("remoteFile size",String.valueOf(remoteFile.size()));

			for(int loadCount = 0; loadCount < remoteFile.size() ; loadCount ++){

				String tempName = remoteFile.get(loadCount).getName();
				Log.v("remoteFile:   ---", tempName);
				//名前の末尾が一致したファイルの位置を覚える
				if(tempName.endsWith(fileName)){
					position = loadCount;
					return true;
				}
			}	
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	/**
	 * 打开FTP服务
	 */
	public void openConnect() throws IOException {
		int reply;
		// A reply outside the 2xx range after connect or login disconnects and throws with that
		// reply code.
		ftpClient.connect(hostName);
		Log.v("hostName", hostName);

		reply = ftpClient.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftpClient.disconnect();
			throw new IOException("connect fail: " + reply);
		}

		ftpClient.login(userName, password);
		Log.v("userName",  userName);
		reply = ftpClient.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftpClient.disconnect();
			throw new IOException("connect fail: " + reply);
		} else {
			// The parser key is the first word of the server's SYST reply, e.g. "UNIX Type: L8"
			// gives "UNIX"; configuring it before any listing lets listFiles parse entries.
			FTPClientConfig conf = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
			conf.setServerLanguageCode("zh");
			ftpClient.configure(conf);
			// 设置被动模式
			ftpClient.enterLocalPassiveMode();
			// 设置以二进制方式传输
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			System.out.println("login");
		}

	}

	/**
	 * 关闭FTP服务
	 */
	public void closeConnect() throws IOException {
		if (ftpClient != null) {
			// Logout is sent before the socket is closed.
			ftpClient.logout();
			ftpClient.disconnect();
			System.out.println("logout");
		}
	}

	/**
	 * 下载文件
	 */
	public boolean download(String localPath) throws IOException {

		// Precondition: loadRemoteView returned true. The remembered name is matched again against
		// a fresh listing of the base directory.
		currentPath = mRemotePath;
	
		response = 0;
		ftpClient.changeWorkingDirectory(mRemotePath);

		FTPFile[] ftpFiles = ftpClient.listFiles();
		String fileName = remoteFile.get(position).getName();
		// flg starts true, so it stays true when no listed name equals fileName.
		boolean flg = true;
		for (FTPFile ftpFile : ftpFiles) {

			if (ftpFile.getName().equals(fileName)) {
				System.out.println("download...");
				Log.v("localPath-download", localPath);
				Log.v("fileName-download", fileName);
				File file = new File(localPath + "/" + fileName);
				// Skips any name whose canonical path falls outside localPath, e.g. a name with
				// ".." parts.
				if (!isWithin(new File(localPath + "/"), file)) {
					continue;
				}
				Log.v("file-download", file.toString() + "   " + file.getPath());
				if (ftpFile.isDirectory()) {
					Log.v("downloadMany", "1");
					flg = downloadMany(file);
				} else {
					Log.v("downloadSingle", "2");
					flg = downloadSingle(file, ftpFile);
				}
			}
		}
		return flg;
	}

	/**
	 * 下载单个文件
	 */
	private boolean downloadSingle(File localFile, FTPFile ftpFile)
			throws IOException {
		Log.v("downloadSingle-localFile1", localFile.toString());
		// Creates or truncates the local file. The remote side uses the bare name because the
		// working directory is already the file's directory.
		OutputStream outputStream = new FileOutputStream(localFile);
		Log.v("downloadSingle-localFile2", localFile.toString());
		// The server-reported size is added before the transfer, so it is counted even if
		// retrieveFile fails.
		response += ftpFile.getSize();
		Log.v("downloadSingle-response", String.valueOf(response));
		Log.v("downloadSingle-localFile.getName()", localFile.getName());
		boolean flag;
		try {
			flag = ftpClient.retrieveFile(localFile.getName(),
					outputStream);
		} finally {
			outputStream.close();
		}
		return flag;
	}

	/**
	 * 列室文件
	 */
	public List<FTPFile> listFiles( String remotePath)
	throws IOException {
		// Appends to remoteFile and returns that same list.
		FTPFile[] result = ftpClient.listFiles(remotePath);
		for(FTPFile ftf : result){
			remoteFile.add(ftf);
		}
		return remoteFile;
	}
	/**
	 * 递归下载目录
	 */
	private boolean downloadMany(File localFile) throws IOException {

		// 親ディレクトリは再帰の後で作業ディレクトリに戻す
		String parentPath = currentPath;
		// Descends one level. The working directory is restored after the loop so that sibling
		// entries resolve against the parent.
		currentPath = parentPath + "/" + localFile.getName();
		localFile.mkdir();
		boolean flag = true;
		ftpClient.changeWorkingDirectory(currentPath);
		FTPFile[] ftpFiles = ftpClient.listFiles();
		for (FTPFile ftpFile : ftpFiles) {
			File file = new File(localFile.getPath() + "/"
					+ ftpFile.getName());
			if (!isWithin(localFile, file)) {
				continue;
			}
			if (ftpFile.isDirectory()) {
				// The call comes before "&& flag" so it still runs after an earlier failure, while
				// flag keeps any false result.
				flag = downloadMany(file) && flag;
			} else {
				flag = downloadSingle(file, ftpFile) && flag;
			}
		}
		currentPath = parentPath;
		ftpClient.changeWorkingDirectory(parentPath);
		return flag;
	}

	/**
	 * Adding a trailing separator stops "/data/app" from accepting "/data/app2/x".
	 */
	private static boolean isWithin(File baseDir, File file) throws IOException {
		String base = baseDir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 上传文件
	 */
	public boolean uploading(File localFile) throws IOException {
		currentPath = mRemotePath;
		Log.v("currentPath  ", currentPath);
		response = 0;
		// Binary, passive and stream modes are set again before every upload.
		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
		ftpClient.changeWorkingDirectory(mRemotePath);
		Log.v("localFile  --  ", localFile.getName());
		if (localFile.isDirectory()) {
			Log.v("isDirectory  ", "isDirectory");
			return uploadingMany(localFile);
		} else {
			Log.v("isNot Directory  ", "isNot Directory");
			return uploadingSingle(localFile);
		}
	}

	/**
	 * 上传单个文件
	 */
	private boolean uploadingSingle(File localFile)
	throws IOException {
		boolean flag = true;
		InputStream inputStream = new FileInputStream(localFile );
		// available() serves as the local file's size; dividing by 1.0 adds it to the double
		// total.
		response += inputStream.available() / 1.0;
		try {
			flag = ftpClient.storeFile(localFile.getName(),
					inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		inputStream.close();
		return flag;
	}

	/**
	 * 递归上传目录
	 */
	private boolean uploadingMany(File localFile) throws IOException 
	{
		boolean flag = true;
		// 親ディレクトリは再帰の後で作業ディレクトリに戻す
		String parentPath = currentPath;
		currentPath = parentPath + "/" + localFile.getName();
		// The remote directory path is absolute, built from the parent's currentPath.
		ftpClient.makeDirectory(currentPath);
		ftpClient.changeWorkingDirectory(currentPath);
		File[] files = localFile.listFiles();
		for (File file : files) {
			// Hidden local files and directories are skipped.
			if (!file.isHidden()) {
				if (file.isDirectory()) {
					flag = uploadingMany(file) && flag;
				} else {
					flag = uploadingSingle(file) && flag;
				}
			}
		}
		currentPath = parentPath;
		ftpClient.changeWorkingDirectory(parentPath);
		return flag;
	}
}
