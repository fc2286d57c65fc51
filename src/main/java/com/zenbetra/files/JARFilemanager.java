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
import java.util.List;

public final class JARFilemanager extends Filemanager{
	
	private String jarFileName;
	private String jadFileName;
	private String jarLink;
	private String providerId = "59";
	private String jarDir;
	private String destinationDir;
	/**
	 * Written only where the manifest already has a SOCKET_PORT line.
	 */
	private String socketPort="6600";
	private User user;
	/**
	 * This extracts the manifest folder and file from the jar file
	 * The manifest has the configuration info about provider_id and jar_location
	 * use jar command for extract folder and file
	 */
	public synchronized void extractManifestFile() throws IOException, InterruptedException{
		// Extracts only the manifest entry, to META-INF/MANIFEST.MF under the working directory.
		// updateManifest and updateJarfile read that same path.
		String[] command = {"jar", "xf", jarDir+SLASH+jarFileName, MANIFEST_FOLDER+SLASH+MANIFEST_FILENAME};
		Process p = Runtime.getRuntime().exec(command);
		p.waitFor();
		p.destroy();
	}
	
	/**
	 * Update the new configuration info for manifest file( location, provider_id)
	 * @throws IOException
	 */
	public synchronized void updateManifest() throws IOException{
		// Manifest attributes are "Name: value". Keys match case-sensitively, so "refcode" stays
		// lower-case.
		File f= new File(MANIFEST_FOLDER+SLASH+MANIFEST_FILENAME);  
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
        	stringOut.add(textinLine);
        	stringOut.add("\n");//adding new line.
        } 
        //and close it
        fs.close();
        in.close();
        br.close();        
        //output the manifest file 
        FileWriter fstream = new FileWriter(f);
        BufferedWriter outobj = new BufferedWriter(fstream);
        // Updating the contect of the lines
        for (int i= 0; i< stringOut.size(); i++){          
            if(stringOut.get(i).contains("PROVIDER_ID")){
                stringOut.remove(i);
                stringOut.add(i, "PROVIDER_ID: "+providerId);
                isProviderId = true;
            }
            
            // SOCKET_PORT is only replaced, never added when absent.
            if(stringOut.get(i).contains("SOCKET_PORT")){
                stringOut.remove(i);
                stringOut.add(i, "SOCKET_PORT: "+socketPort);
            }
            
            if(stringOut.get(i).contains("LINK_UPDATE")){
                stringOut.remove(i);
                stringOut.add(i, "LINK_UPDATE: "+jarLink);
                isLinkUpdate = true;
            }
            if(stringOut.get(i).contains("refcode")){
                stringOut.remove(i);
                stringOut.add(i, "refcode: "+user.getRefCode());
                isRefcode = true;
            }
        }
        //missing attributes go on their own lines at the end of the main section, before its blank line
        int end = stringOut.contains("") ? stringOut.indexOf("") : stringOut.size();
        if(!isProviderId){
        	stringOut.add(end++, "PROVIDER_ID: "+providerId+"\n");
        }
        if(!isLinkUpdate){
        	stringOut.add(end++, "LINK_UPDATE: "+jarLink+"\n");
        }
        if(!isRefcode){
        	stringOut.add(end++, "refcode: "+user.getRefCode()+"\n");
        }
        // Write new lines
        for(int j= 0; j< stringOut.size(); j++){
        	outobj.write(stringOut.get(j));
        }
        outobj.close();
    }
	
	/**
	 * Copy jar file to destination folder for close coming and bring user progress
	 * 
	 */
	protected synchronized void copyJarfile() throws IOException, InterruptedException{
		// The manifest is later written into this copy, and the jar in jarDir is left unchanged.
		FileUtils.copyFile(jarDir + File.separator + jarFileName, destinationDir + File.separator + jarFileName);
	}
	
	/**
	 * Copy and update jad file because it have jar location link
	 * 
	 */
	protected synchronized void copyAndUpdateJadfile() throws IOException, InterruptedException{
		// With no JAD name, only the jar is produced.
		if(jadFileName== null || jadFileName.equals(""))
			return;
		FileUtils.copyFile(jarDir + File.separator + jadFileName, destinationDir + File.separator + jadFileName);
		updateJadfile();
		setFilePermission(destinationDir + File.separator + jadFileName);
	}
	
	/**
	 * Update line contents in jad file which have coming and bring location link 
	 */
	protected synchronized void updateJadfile() throws IOException, InterruptedException{
		File f= new File(destinationDir + File.separator + jadFileName);  
        FileInputStream fs=null;
        InputStreamReader in=null;  
        BufferedReader br=null;
        String textinLine; 
        List<String> stringOut = new ArrayList<String>();    
      //Reading line by line
        fs= new FileInputStream(f);
        in= new InputStreamReader(fs);
        br = new BufferedReader(in);
        while((textinLine = br.readLine())!= null){
        	stringOut.add(textinLine);
        	stringOut.add("\n");//adding new line.
        } 
        //and close it
        fs.close();
        in.close();
        br.close();        
        //output the jad file 
        FileWriter fstream = new FileWriter(f);
        BufferedWriter outobj = new BufferedWriter(fstream);
        // Updating the contect of the lines
        for (int i= 0; i< stringOut.size(); i++){          
        	// MIDlet-Jar-URL tells the device where to fetch the jar, so it must carry the new
        	// link. Neither key is added when missing.
        	if(stringOut.get(i).contains("MIDlet-Jar-URL")){
        		stringOut.remove(i);
        		stringOut.add(i, "MIDlet-Jar-URL:"+SPACE+jarLink);
        	}
        	
        	if(stringOut.get(i).contains("LINK_UPDATE")){
        		stringOut.remove(i);
        		stringOut.add(i, "LINK_UPDATE: "+jarLink);
        	}
        }
        for(int i= 0;  i< stringOut.size(); i++){
        	outobj.write(stringOut.get(i));
        }
        outobj.close();
	}
	
	/**
	 * Build new jar file with all updated information
	 * @throws IOException 
	 * @throws InterruptedException 
	 */
	protected synchronized void updateJarfile() throws IOException, InterruptedException{
		
		// u updates the existing jar. M stops jar from generating its own manifest, so the edited
		// META-INF/MANIFEST.MF is stored as given.
		String[] command = {"jar", "uMf", destinationDir + SLASH+ jarFileName, MANIFEST_FOLDER+SLASH+MANIFEST_FILENAME};
		Process pc = Runtime.getRuntime().exec(command);
		pc.waitFor();
		pc.destroy();
	}
	
	/**
	 * Build all files jar, jad and return jar link for user request
	 */
	@Override
	public void buildFiles() throws IOException, InterruptedException {
		// The manifest is extracted before it is edited. The jar is copied before updateJarfile
		// writes into the copy.
		extractManifestFile();
		copyJarfile();
		copyAndUpdateJadfile();
		updateManifest();
		updateJarfile();
		//set permission on own folder
		setFilePermission(destinationDir + File.separator + jarFileName);
	}

	public String getJarDir() {
		return jarDir;
	}

	public void setJarDir(String jarDir) {
		this.jarDir = jarDir;
	}

	public String getDestinationDir() {
		return destinationDir;
	}

	public void setDestinationDir(String destinationDir){
		try {
			// If the folder cannot be created, the error is only printed, the chown is skipped and
			// the path is still stored.
			FileUtils.forceFolderExist(destinationDir);
			//set permission own
			setPermissionFolder(destinationDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.destinationDir = destinationDir;
		
	}

	public String getJarFileName() {
		return jarFileName;
	}

	public void setJarFileName(String jarFileName) {
		this.jarFileName = jarFileName;
	}

	public String getJadFileName() {
		return jadFileName;
	}

	public void setJadFileName(String jadFileName) {
		this.jadFileName = jadFileName;
	}

	public String getJarLink() {
		return jarLink;
	}

	public void setJarLink(String jarLink) {
		this.jarLink = jarLink;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
}
