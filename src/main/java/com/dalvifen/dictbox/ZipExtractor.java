/*
 * Extracts a zip archive, read from a stream or from a file, into a destination folder. Each
 * file's progress goes to an InstallListener, and a logging one stands in when none is given. Both
 * methods skip directory entries and any entry whose canonical path lies outside the destination.
 * They create parent folders and copy data in 1024-byte chunks. The result is true only if every
 * entry was processed without an exception; files written before a failure stay on disk.
 */
package com.dalvifen.dictbox;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class ZipExtractor {

	/**
	 * Progress is bytes written divided by inputStream.available(). Some streams report 0 or less
	 * than the real size, in which case 99 is reported. False if reading or writing failed.
	 */
	public boolean extractStream(InputStream  inputStream,File destinationPath, InstallListener listener){
		ZipInputStream zinstream = null;
		FileOutputStream streamout = null;
		boolean extracted = false;
		try {
			zinstream = new ZipInputStream(inputStream);
			// The default listener lets the progress calls below skip a null check.
			if(listener==null) listener = new InstallListener() {
				
				@Override
				public void onProgress(String status, double progress) {
				Log.v("", "progress: " + progress);

				}
			};
			ZipEntry zentry = null;
			int count =0;
			// Read once before any entry is read and used as the total for every progress value.
			long len = inputStream.available();
			long currentProg = 0;
			while((zentry = zinstream.getNextEntry())!=null){
			   count++;
			   String entryName = zentry.getName();
			   // The entry name is joined with "/" and later checked by canonical path, which
			   // resolves ".." parts; the separator added to the prefix stops a sibling folder
			   // such as "dest2" from passing.
			   File file = new File(destinationPath.getPath() +"/"+ entryName);
			   if(zentry.isDirectory()){
			   continue;
			   }
			   // skip entries that would be written outside the destination folder
			   if(!file.getCanonicalPath().startsWith(destinationPath.getCanonicalPath() + File.separator)){
			   continue;
			   }
			   String name = FilenameUtils.getName(entryName);
			   Log.v("", "file: " + file);
			   file.getParentFile().mkdirs();
			   streamout = new FileOutputStream(file);
			   byte[] buffer = new byte[1024];
			   int read = 0;
			   // read returns -1 only at the end of the current entry, so each entry is copied in
			   // full before the next one.
			   while((read =zinstream.read(buffer))>=0){
			       streamout.write(buffer, 0, read);
				   currentProg += read;
			   }
				   // Each output is closed after its entry; if a write throws, the cleanup below
				   // closes only the last open stream.
				   streamout.close();
			   // With len 1000 and 250 bytes written, the value is 250*100/1000 = 25; once the
			   // bytes pass len, 99 is sent instead.
			   if(len > 0 && currentProg <= len) {
				 listener.onProgress(name, currentProg*100/len);
			   }
			   else {
				   listener.onProgress(name, 99);
			   }
			}
			zinstream.close();
			// Set only after the loop ends normally, so any exception leaves false.
			extracted = true;
			}
			catch(Exception e){
			e.printStackTrace();
			}
		IOUtils.closeQuietly(streamout);
		IOUtils.closeQuietly(zinstream);
		return extracted;
	}

	/**
	 * Progress is counted by entries, including skipped ones. For example, the 3rd of 12 entries
	 * reports 3*100/12 = 25. False if reading or writing failed.
	 */
	public boolean extractZip(File  inputZip,File destinationPath, InstallListener listener){
		ZipFile zipFile = null;
		InputStream zin = null;
		FileOutputStream fout = null;
		boolean extracted = false;
		try {
		java.util.Enumeration<? extends ZipEntry> zipFileEntries = null;
		zipFile = new ZipFile(inputZip);
		zipFileEntries = zipFile.entries();
		int count =0;
		// Counts every entry, directories included, and count rises before the skips, so skipped
		// entries still advance the progress.
		int len = zipFile.size();
		if(listener==null) listener = new InstallListener() {
			
			@Override
			public void onProgress(String status, double progress) {
			Log.v("", "progress: " + progress);

			}
		};
		while(zipFileEntries.hasMoreElements()) {
		   count++;
		   ZipEntry entry = zipFileEntries.nextElement();

		   int size = (int)entry.getSize();
		   int compressedSize = (int)entry.getCompressedSize();
		    
		   // Same path check as in extractStream.
		   File file = new File(destinationPath.getPath() +"/"+ entry.getName());
		   if(entry.isDirectory()){
		   continue;
		   }
		   // skip entries that would be written outside the destination folder
		   if(!file.getCanonicalPath().startsWith(destinationPath.getCanonicalPath() + File.separator)){
		   continue;
		   }
		   Log.v("", "file: " + file);
		   file.getParentFile().mkdirs();
		   zin = zipFile.getInputStream(entry);

		   fout = new FileOutputStream(file);
		   byte[] buffer = new byte[1024];
		   int read = 0;
		   while((read =zin.read(buffer))>=0){
		       fout.write(buffer, 0, read);       
		   }
		   zin.close();
		   fout.close();
		   // Integer division; len cannot be 0 here, because an empty archive never enters the
		   // loop.
		   listener.onProgress(FilenameUtils.getName(entry.getName()), count*100/len);

		}
		zipFile.close();
		extracted = true;
		}
		catch(Exception e){
		e.printStackTrace();
		}
		// closeQuietly ignores null and already closed objects, so this cleanup also runs after a
		// normal finish.
		IOUtils.closeQuietly(fout);
		IOUtils.closeQuietly(zin);
		IOUtils.closeQuietly(zipFile);
		return extracted;
		}
}
