/*
 * Builds zip archives from files and directory trees and extracts archives to disk, with helpers
 * to copy, delete and list entry names. zipFiles and zipFilesWithComment open one ZipOutputStream
 * and pass each source to addToZip. addToZip recurses into directories, writes file entries and
 * reports progress per directory to an optional ProgressListener. The static cancelled flag is
 * shared by every zip run and is read between files, between directory children and between buffer
 * reads. The extract methods check each resolved entry path with isInsideDir before writing and
 * skip entries that fall outside their base directory.
 */
package com.pelvevik.device.sdk.tools;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**压缩工具类 </BR> */
public class ZipUtils{
    private static final String TAG = "com.pelvevik.device.sdk.tools.j";
    /**
     * 1 MiB, used for the output buffer, for each read buffer in addToZip and for the copy buffer
     * in unzipFiltered; every recursive addToZip call allocates its own.
     */
    private static final int BUFFER_SIZE = 1024*1024;
    /**
     * Shared by all threads and runs. Once set, it stays true until setCancelled(false) is called,
     * so later zip runs are cut short as well until it is cleared.
     */
    private static boolean cancelled = false;


    /**取消压缩操作*/
    public static void setCancelled(boolean cancelled) {
        ZipUtils.cancelled = cancelled;
    }

    public static boolean getCancelled(){
        return cancelled;
    }

    /**把文件或目录压缩至目标文件</BR>
     * @return false when a file or directory could not be read or the archive not written */
    public static boolean zipFiles(Collection<File> resFileList,File zipFile, ProgressListener l){

        ZipOutputStream zipout = null;
        try {
            zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE));
            for (File resFile : resFileList) {
                // Checked before each top-level source, so a cancel during one source stops the
                // run after that source returns.
                if(cancelled) {
                    break;
                }
                addToZip(resFile,zipout,"",l);
            }
            zipout.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(zipout);
        }
        return false;
    }

    /**
     * Unlike zipFiles, this method checks cancelled only inside addToZip, so a cancel still visits
     * every top-level source. The comment is set before close because ZipOutputStream writes it
     * into the central directory on close.
     */
    public static boolean zipFilesWithComment(Collection<File> resFileList,File zipFile,String zipComment, ProgressListener l){
        ZipOutputStream zipout = null;
        try {
            zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE));
            for (File resFile : resFileList) {
                addToZip(resFile,zipout,"",l);
            }
            zipout.setComment(zipComment);
            zipout.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(zipout);
        }
        return false;
    }

    /**
     * Used only on failure paths. An error while closing is printed and swallowed, so the original
     * failure decides the false result.
     */
    private static void closeQuietly(ZipOutputStream zipout) {
        try {
            if (zipout != null) zipout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 解压文件zip
     * @param zipPath   zip 文件路径
     * @param desDirectory 解压后的路径
     * @return apk Path
     */
    public static String unzipApk(File zipPath, String desDirectory){
        String apkPath = "";

        ZipFile zf=null;
        InputStream in = null;
        OutputStream out = null;
        try{
            File desDir=new File(desDirectory);
            if(!desDir.exists()){
                desDir.mkdirs();
            }
            zf= new ZipFile(zipPath);
            Enumeration<?> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry= (ZipEntry) entries.nextElement();
                String temp=entry.getName();
                // An entry name that contains "/" resolves under the external storage root, and
                // any other name resolves under desDirectory. For example, "app.apk" goes to
                // desDirectory/app.apk and "lib/a.so" goes to <external storage>/lib/a.so.
                String realPath = temp.contains("/")?Environment.getExternalStorageDirectory()+ File.separator+ temp:desDirectory+File.separator+temp;
                File baseDir = temp.contains("/")?Environment.getExternalStorageDirectory():desDir;
                // Canonical paths resolve "..", so a name such as "../x" that lands outside its
                // base is logged and skipped.
                if (!isInsideDir(baseDir, new File(realPath))) {
                    FileLogger.logError(TAG, "Skip entry " + temp);
                    continue;
                }
                if(realPath.endsWith(".apk")){
                    apkPath = realPath;
                }
                File dir = new File(realPath);
                if (dir.exists()) {
                    // An existing directory, or a file whose length matches the entry size, is
                    // kept; otherwise the file is deleted and extracted again.
                    if (entry.isDirectory() || entry.getSize() == dir.length()) {
                        FileLogger.logError(TAG, "File " + realPath + " exists");
                        continue;
                    } else {
                        dir.delete();
                    }
                }
                FileLogger.logError(TAG,"unZip File="+temp);

                File destFile =new File(realPath);
                if(!destFile.exists()){
                        // Zip directory entry names end with "/"; such an entry only needs its
                        // directory created and carries no data.
                        if(realPath.endsWith("/")){
                            destFile.mkdirs();
                            continue;
                        }else{
                            File parentFile = destFile.getParentFile();
                            if(parentFile!=null&&!parentFile.exists()){
                                parentFile.mkdirs();
                            }
                            destFile.createNewFile();
                        }
                }
                // in and out are closed after each entry; if an error breaks the loop, the finally
                // block closes only the last pair.
                in= zf.getInputStream(entry);
                out=new FileOutputStream(destFile);
                int len;
                byte[] buffer=new byte[1024*1024];
                while((len=in.read(buffer))>0){
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
            }
            zf.close();
            return apkPath;
        } catch(Exception e) {
            e.printStackTrace();
        }finally{
            try{
                if(out!=null)out.close();
                if(in!=null)in.close();
                if(zf!=null)zf.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**按名字过滤，解压zip文件至 desDirectory
     *
     * @param filterString 解压包含filterString的文件。如果为空，则解压所有文件。*/
    public static ArrayList<File> unzipFiltered(File zipPath, String desDirectory, String filterString) {
        ArrayList<File> fileList = new ArrayList<File>();

        File desDir=new File(desDirectory);
        if(!desDir.exists()){
            desDir.mkdir();
        }
        try (ZipFile zf=new ZipFile(zipPath)) {
            for(Enumeration<?> entries = zf.entries(); entries.hasMoreElements();){
                ZipEntry entry= (ZipEntry) entries.nextElement();
                if (entry.getName().contains(filterString)) {
                    String temp = desDirectory+File.separator+entry.getName();
                    File desFile =new File(temp);
                    if (!isInsideDir(desDir, desFile)) {
                        FileLogger.logError(TAG, "Skip entry " + entry.getName());
                        continue;
                    }
                    // Directory entries are made as directories and have no content to copy.
                    if (entry.isDirectory()) {
                        desFile.mkdirs();
                        continue;
                    }
                    // Closing the ZipFile also closes the entry streams.
                    InputStream in= zf.getInputStream(entry);
                    if(!desFile.exists()){
                        File fileParentDir=desFile.getParentFile();
                        if(!fileParentDir.exists()){
                            fileParentDir.mkdirs();
                        }
                        desFile.createNewFile();
                    }
                    // Opening the FileOutputStream truncates any existing file, so a file already
                    // present is overwritten.
                    try (OutputStream out=new FileOutputStream(desFile)) {
                        byte buffer[]=new byte[BUFFER_SIZE];
                        int realLength;
                        while((realLength=in.read(buffer))>0){
                            out.write(buffer, 0, realLength);
                        }
                    }
                    in.close();
                    fileList.add(desFile);
                }

            }
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return fileList;
    }



    /**
     * Both paths are made canonical, which resolves ".." and symbolic links, before they are
     * compared. The separator is added to the base so that /data/out2 is not taken as inside
     * /data/out, and the base itself also counts as inside.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * The result of File.delete is ignored, and it does not remove a non-empty directory; a null
     * or missing file is only logged.
     */
    public static void deleteFile(File file){
        if(file!=null&&file.exists()){
            file.delete();
        }else{
            FileLogger.logError(TAG,"file is not exists");
        }

    }

    /**
     * Recreates srcFileOrDir under savePath with its own name and recurses into its children; a
     * path that is neither a file nor a directory is ignored. An exception is printed and ends
     * only the current call, so the parent loop still copies the siblings.
     */
    public static void copyFileOrDir(File srcFileOrDir,String savePath) {
        try {
            if (srcFileOrDir.isFile()) {
                FileLogger.logError(TAG + "/copyFileOrDir", "copyFile:" + srcFileOrDir.getAbsolutePath());
                copyFile(srcFileOrDir.getAbsolutePath(), savePath, srcFileOrDir.getName());
            }else if(srcFileOrDir.isDirectory()){
                File dir = new File(savePath + "/" + srcFileOrDir.getName());
                if (!dir.exists()) {
                    FileLogger.logError(TAG + "/copyFileOrDir", "makeDir:" + savePath + "/" + srcFileOrDir.getName());
                    dir.mkdirs();
                }

                File[] subDirOrFiles = srcFileOrDir.listFiles();
                if (subDirOrFiles!=null && subDirOrFiles.length >0) {
                    for (File file:subDirOrFiles) {
                        copyFileOrDir(file, dir.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Progress is reported per directory as a share of its children plus one, e.g. 3 children give
     * 25, 50, 75, 100, to a listener that may be null. An empty directory adds no entry; an
     * unreadable one, like any read or write error, goes to the caller.
     */
    private static void addToZip(File file,ZipOutputStream zipout,String folder,ProgressListener l) throws Exception {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            // Entry names are the parent path plus File.separator plus the file name, so folder
            // "docs" and file "a.txt" give "docs/a.txt", and a top-level source keeps just its
            // name.
            String subDirName = folder + (folder.trim().length()==0?"":File.separator) + file.getName();
            if(file.isDirectory()){
                File[] files = file.listFiles();
                int len = files.length;
                // This is a float so the divisions below are not integer divisions, which would
                // report 0.
                float additionFileCount = len+1;

                //initiat progress
                if (l != null) l.onProgress((int) ((1 / additionFileCount) * 100));

                for(int i = 0;i < len;i++){
                    if(cancelled) {
                        break;
                    }

                    addToZip(files[i], zipout,subDirName,l);
                    //report progress
                    if (l != null) l.onProgress((int) (((i + 2) / additionFileCount) * 100));
                }
            }else{
                // The entry is added only after the file opens, so an unreadable file adds no
                // entry. A cancel in the middle of a file still closes the entry with the bytes
                // written so far.
                try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE)) {
                    zipout.putNextEntry(new ZipEntry(subDirName));
                    int count;
                    while((count = bis.read(buffer)) != -1){
                        if (cancelled){
                            break;
                        }
                        zipout.write(buffer, 0, count);
                    }
                }
                zipout.flush();
                zipout.closeEntry();
            }
        } catch (Exception e) {
            // zipFiles and zipFilesWithComment report it as a failed run
            throw e;
        }

    }

    /**
     * Returns null when the archive cannot be opened. Each name passes through decodeName and then
     * a second conversion from ISO-8859-1 bytes to a GB2312 string.
     */
    public static ArrayList<String> getEntryNames(File zipPath) {

        ArrayList<String> entryNameList = new ArrayList<String>();
        try {
            Enumeration<?> entries = getEntries(zipPath);
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                entryNameList.add(new String(decodeName(entry).getBytes("8859_1"), "GB2312"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            entryNameList = null;
        }

        return entryNameList;
    }

    /**
     * Returns null when the entry has no comment or a charset is unsupported; otherwise the GB2312
     * bytes of the comment are read back as ISO-8859-1.
     */
    public static String decodeComment(ZipEntry entry) {
        String comment = null;
        try {
            if (entry.getComment() == null) return null;
            comment = new String(entry.getComment().getBytes("GB2312"),"8859_1");
        } catch (UnsupportedEncodingException e) {
            comment = null;
            e.printStackTrace();
        }
        return comment;
    }

    /**
     * Encodes the name as GB2312 bytes and reads them back as ISO-8859-1; returns null only if a
     * charset is unsupported.
     */
    public static String decodeName(ZipEntry entry) {
        String name = null;
        try {
            name = new String(entry.getName().getBytes("GB2312"),"8859_1");
        } catch (UnsupportedEncodingException e) {
            name = null;
            e.printStackTrace();
        }
        return name;
    }

    /**
     * A missing source or an empty saveDir is only logged, and the method returns. saveDir is
     * created if needed, an existing target file is overwritten, and copy errors are printed, not
     * thrown.
     */
    public static void copyFile(String srcFilePath, String saveDir,String saveFileName){
        FileLogger.logError(TAG,"start copy: src="+srcFilePath+" , save dir="+saveDir+" , save name="+saveFileName);
        try {
            FileLogger.logError(TAG,"copy:"+srcFilePath);
            File srcFile = new File(srcFilePath);
            if (!srcFile.exists()) {
                FileLogger.logError(TAG ,srcFile.getAbsolutePath() + " is not fond!");
                return;
            }
            if (TextUtils.isEmpty(saveDir)) {
                FileLogger.logError(TAG,saveDir + " is empty!");
                return;
            }
            File saveDirFile = new File(saveDir);
            if (!saveDirFile.exists()) {
                saveDirFile.mkdirs();
            }
            try (InputStream in = new FileInputStream(srcFilePath);
                 OutputStream out = new FileOutputStream(new File(saveDirFile, saveFileName))) {
                byte[] bs = new byte[1024];
                int len = 0;
                while ((len = in.read(bs)) != -1) {
                    out.write(bs, 0, len);
                }
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only regular files at every depth; the directories, including file itself when it is
     * one, stay in place with their files removed.
     */
    public static void deleteRecursively(File file){

        if (file == null || !file.exists()) {
            FileLogger.logError(TAG,"file is not exists");
            return;
        }

        if (file.isDirectory()) {
            for(File _f: file.listFiles()) {
                deleteRecursively(_f);
            }
        } else {
            deleteFile(file);
        }
    }

    /**
     * If the archive cannot be opened the IOException goes to the caller. The entries are read
     * before the ZipFile is closed.
     */
    public static Enumeration<?> getEntries(File file) throws IOException {
        try (ZipFile zipFile=new ZipFile(file)) {
            return Collections.enumeration(Collections.list(zipFile.entries()));
        }
    }

    /**
     * Receives whole percentages from addToZip. Each directory reports its own run ending at 100,
     * so nested directories make the value start over rather than rise steadily.
     */
    public interface ProgressListener{
        public void onProgress(int progress);
    }

}
