package com.ti.et.smartview.license.storage;

import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Class created to handle the creation and installing of the data required by the
 * license process
 *
 */
public class TILicenseFileManagement {
    private static final String className = TILicenseFileManagement.class.getName();
    private static final TILicenseFileManagement instance;

    private String filePath;

    static {
        instance = new TILicenseFileManagement();
    }

    private TILicenseFileManagement(){
        this.filePath = "";
    }

    /**
     * Returns the instance of TILicenseFileManagement
     *
     * @return TILicenseFileManagement instance
     */
    public static TILicenseFileManagement getInstance(){
        return instance;
    }

    /**
     * Method to return a File object from the path stored.
     * The objective of this method is to reuse the creation of the object.
     *
     * @return File object with the path stored, if no path was set, then null is returned
     */
    private File getAcctFile(){
        // An empty path makes every operation log a message and fail instead of touching the file
        // system.
        return filePath.isEmpty() ? null : new File(filePath);
    }

    /**
     * Method to set the path where the file object will be located
     *
     * @param path file path to the file object,with extension
     */
    public void setAcctPath(String path){
        this.filePath = path;
    }

    /**
     * Method to save the given data into the file object site
     * If this file does not exist, an attempt to create it will be
     * made. If the file does exist, then just overwrite to the content
     * If anything in the process fails, then the file wont be creates
     * and false is returned
     *
     * @param data, to be saved into the file
     * @return true if the file was created and the data saved, otherwise false is returned
     */
    public boolean saveAcctFile(byte[] data){
        File site = getAcctFile();
        boolean flag = false;

        if(site == null){
            TILicenseLogger.logDetail(className, "File path need to be defined");
            return flag;
        }

        try {
            File parent = site.getParentFile();
            if(parent == null) {
                TILicenseLogger.logDetail(className, "Path does not have a parent directory");
                // A path with no parent directory is not created here; the save can still succeed
                // below if the file already exists.
                flag = false;
            }else if(!parent.exists()){
                //Create new directory
                TILicenseLogger.logDetail(className, "Creating directory");
                //Reset the flag in case it was already set before
                flag = false;
                if(!parent.mkdirs()) {
                    TILicenseLogger.logDetail(className, "Unable to create directory");
                }else{
                    //Only when the directory could be created an attempt to create the file
                    //will be done
                    TILicenseLogger.logDetail(className, "Trying to create file");
                    // createNewFile returns false when the file already exists, which is why the
                    // check further down also looks at site.exists().
                    flag = site.createNewFile();
                }
            }else{
                TILicenseLogger.logDetail(className, "Trying to create file");
                flag = site.createNewFile();
            }

            TILicenseLogger.logDetail(className, "File created: " + flag);

            //Now that the file may have been created or not, the system will try to use it
            //If the file wasnt create but the operation did not throw an exception, then
            //we still need to validate that the file exists and can be use, then proceed to save the data.
            if(flag || site.exists()){
                TILicenseLogger.logDetail(className, "Trying to save data");
                //Try to save the data in the file, to be able to request the data
                //again later
                if(site.canWrite()) {
                    // FileOutputStream truncates the file first, so old content never remains
                    // after a shorter write.
                    try (FileOutputStream fos = new FileOutputStream(site)) {
                        fos.write(data);
                    }
                    // Only reached once the write completed; an IOException from write moves to
                    // the catch and the result becomes false.
                    flag = true;
                }else{
                    TILicenseLogger.logDetail(className, "Cannot write data in file");
                    flag = false;
                }
            }else{
                TILicenseLogger.logDetail(className, "File does not exists");
                flag = false;
            }
        }catch (IOException ioException) {
            TILicenseLogger.logDetail(className, "Cannot create file: " + ioException.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * Method to remove the file from the folder.
     * No extra confirmations are done to validate the file that will be removed.
     * If the file does not exists, false is returned.
     *
     * @return true if the file was deleted, false otherwise
     */
    public boolean deleteAcctFile(){
        File site = getAcctFile();
        if(site == null){
            TILicenseLogger.logDetail(className, "File path need to be defined");
            return false;
        }

        if(!site.exists()){
            TILicenseLogger.logDetail(className, "File does not exist");
            return false;
        }

        if(!site.delete()){
            TILicenseLogger.logDetail(className, "Unable to delete file");
            return false;
        }

        File parent = site.getParentFile();
        if(parent == null){
            TILicenseLogger.logDetail(className, "Unable to detect parent folder");
        }else{
            TILicenseLogger.logDetail(className, "Parent folder: " + parent.toString());
            // Also tries to remove the parent directory. File.delete only removes an empty
            // directory, so any other file left there keeps it in place, and that case still
            // counts as success.
            if(!parent.delete()){
                TILicenseLogger.logDetail(className, "Unable to delete parent folder");
            }
        }

        return true;
    }

    /**
     * Method to read the info in the current file
     * If the file cant be read, then an empty array of bytes is returned
     *
     * @return array of bytes with the data in the file, empty array of bytes
     * otherwise
     */
    public byte[] readAcctFile(){
        // Every failure returns an empty array, never null, so callers only check the length.
        File site = getAcctFile();
        if(site == null) {
            TILicenseLogger.logDetail(className, "File path need to be defined");
            return new byte[]{};
        }

        TILicenseLogger.logDetail(className, "Trying to read data");

        if (site.canRead()){
            try {
                return Files.readAllBytes(site.toPath());
            } catch (IOException e) {
                TILicenseLogger.logDetail(className, "Unable to read the file: " + e.getMessage());
            }
        }else{
            TILicenseLogger.logDetail(className, "Cannot read the file");
        }

        return new byte[]{};
    }
}
