package com.zenbetra.files;

import com.galaxy.framework.util.FileUtils;
import com.zenbetra.model.User;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class APKFilemanager extends Filemanager{
	private String apkFilename;
	private String apkDir;
	/**
	 * Used when setProviderId is never called.
	 */
	private String providerId="59";
	private String apkLink;
	private User user;
	private String destinationDir;
	/**
	 * decompile APK file into folder whose name is APK file name (without its extension)
	 * 
	 * @throws IOException, InterruptedException
	 */

	private void decompileApkFile() throws IOException, InterruptedException {
		String[] command = {APKTOOL, DECOMPILE_COMMAND, "-f", apkDir+SLASH+apkFilename};
		System.out.println(Arrays.toString(command));
		Process pc = Runtime.getRuntime().exec(command);
		pc.waitFor();
		pc.destroy();
	}

	/**
	 * Update provider.txt file with new provider id, link
	 * update refcode
	 * @throws IOException
	 */
	private void updateProviderFile() throws IOException{
		// The folder name is the file name up to the dot before "apk". For "game.apk", indexOf
		// gives 5 and minus 1 gives 4, so the path is "game/res/drawable/provider.txt". A name
		// without "apk" makes substring throw.
		File f= new File(apkFilename.substring(0, (apkFilename.indexOf(APK_EXTENSION) - 1))+PROVIDER_PATH);  
        FileInputStream fs=null;
        InputStreamReader in=null; 
        BufferedReader br=null;
        String textinLine; 
        List<String> stringOut = new ArrayList<String>();    
        boolean isProviderId = false;
        boolean isLinkUpdate = false;
        boolean isRefcode = false;
       //Reading line by line
        fs= new FileInputStream(f);
        in= new InputStreamReader(fs);
        br = new BufferedReader(in);
        while((textinLine = br.readLine())!= null){
        	// Each line is followed by its own "\n" entry, so a replacement at index i changes
        	// only the text and keeps the line break.
        	stringOut.add(textinLine);
        	stringOut.add("\n");//adding new line.
        } 
        //and close it
        fs.close();
        in.close();
        br.close();        
        //output the provider file 
        FileWriter fstream = new FileWriter(f);
        BufferedWriter outobj = new BufferedWriter(fstream);
        // Updating the contect of the lines
        for (int i= 0; i< stringOut.size(); i++){          
            // Any line containing the key is rewritten whole as key, space, value.
            if(stringOut.get(i).contains("PROVIDER_ID")){
                stringOut.remove(i);
                stringOut.add(i, "PROVIDER_ID"+SPACE+providerId);
                isProviderId = true;
            }
            if(stringOut.get(i).contains("LINK")){
                stringOut.remove(i);
                stringOut.add(i, "LINK"+SPACE+apkLink);
                isLinkUpdate = true;
            }
            if(stringOut.get(i).contains("REF_CODE")){
                stringOut.remove(i);
                stringOut.add(i, "REF_CODE"+SPACE+user.getRefCode());
                isRefcode = true;
            }
        }
        // Keys that were not found are appended at the end, each with its own line break.
        if(!isProviderId){
        	stringOut.add("PROVIDER_ID"+SPACE+providerId+"\n");
        }
        if(!isLinkUpdate){
        	stringOut.add("LINK"+SPACE+this.apkLink+"\n");
        }
        if(!isRefcode){
        	stringOut.add("REF_CODE"+SPACE+user.getRefCode()+"\n");
        }
        // Write new lines
        for(int j= 0; j< stringOut.size(); j++){
        	outobj.write(stringOut.get(j));
        }
        outobj.close();
    }
	
	/**
	 * build the apk file from decompied file
	 * @throws IOException, InterruptedException
	 */
	private void buildApkFile() throws IOException, InterruptedException{
		// Rebuilds from the edited folder into apkFilename in the working directory, not into
		// apkDir.
		String[] command = {APKTOOL, BUILD_COMMAND, "-f", apkFilename.substring(0, (apkFilename.indexOf(APK_EXTENSION) - 1)), "-o", apkFilename};
		System.out.println(Arrays.toString(command));
		Process pc = Runtime.getRuntime().exec(command);
		pc.waitFor();
		pc.destroy();
	}
	
	private void signApkFile() throws IOException, InterruptedException{
		// signapk.jar, certificate.pem and key.pk8 are looked up in the working directory. The
		// signed file goes to destinationDir under the same name.
		String[] command = {"java", "-jar", "signapk.jar", "certificate.pem", "key.pk8", apkFilename, destinationDir+SLASH+apkFilename};
		Process pc = Runtime.getRuntime().exec(command);
		pc.waitFor();
		pc.destroy();
	}
	/**
	 * build all files ( decompile, update and rebuild) from apk file
	 */
	@Override
	public void buildFiles() throws IOException, InterruptedException {
		decompileApkFile();
		updateProviderFile();
		buildApkFile();
		signApkFile();
		deleteFiles();
		//set permission and owner of the signed apk
		setFilePermission(destinationDir+File.separator+apkFilename);
	}

	/**
	 * Delete all files and folders after genrate new file
	 * 
	 */
	public void deleteFiles() {
		// Removes only the working copies; the signed APK in destinationDir is kept.
		FileUtils.deleteDir(apkFilename.substring(0, (apkFilename.indexOf(APK_EXTENSION) - 1)));
		FileUtils.deleteFile(apkFilename);
	}

	
	public String getApkFilename() {
		return apkFilename;
	}

	public void setApkFilename(String apkFilename) {
		this.apkFilename = apkFilename;
	}

	public String getApkDir() {
		return apkDir;
	}

	public void setApkDir(String apkDir) {
		this.apkDir = apkDir;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
	
	public String getApkLink() {
		return apkLink;
	}

	public void setApkLink(String apkLink) {
		this.apkLink = apkLink;
	}
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getDestinationDir() {
		return destinationDir;
	}

	/**
	 * Creates the folder if needed and gives it to apache:apache. Call this before buildFiles,
	 * since signing writes there. The field is set even if the folder cannot be made.
	 */
	public void setDestinationDir(String destinationDir) throws IOException {
		this.destinationDir = destinationDir;
		FileUtils.forceFolderExist(destinationDir);
		//set permission, own folder
		setPermissionFolder(destinationDir);
	}
	
}
