/*
 * Runs keyword searches over a bundled text corpus that is split into numbered blocks. The
 * constructor loads a serialized table of block byte ranges from the raw resource baseFile_blk. It
 * also copies the raw resource baseFile_txt into the app's files directory, so the blocks can
 * later be read by offset. findWord and findWords scan an index text (baseFile_idx), read lazily
 * once and cached, for lines containing the search word, then hand the collected block numbers to
 * fetchBlocks. fetchBlocks and fetchBlock read each block's byte range from the copied file and
 * split it on tabs into a SearchElement.
 */
package com.valnono.android.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomSearchManager {

	Context context;
	/**
	 * Prefix for the resource and file names, e.g. "dict" gives "dict_blk", "dict_idx" and
	 * "dict_txt".
	 */
	String baseName;
	
	/**
	 * Indexed by block number; entry n covers bytes [begin, end) of the copied text file.
	 */
	Vector<SearchBlock> blocks = null;
	
	/**
	 * Whole index resource as one string, filled on the first search and reused after that.
	 */
	String idxString = null;
    
    public CustomSearchManager(String baseFile, Context aContext) throws IOException, ClassNotFoundException{
    	
    	baseName = baseFile;
    	context = aContext;

    	// The field starts null, so the block table is always loaded here.
    	if (blocks == null) {
    		blocks = new Vector<SearchBlock>();
    		
    		InputStream inputStream;
    		Resources resources;
    		resources = aContext.getResources();
    		
    		inputStream = resources.openRawResource(resources.getIdentifier(baseFile+"_blk" , "raw", aContext.getPackageName()));
    		ObjectInputStream fin = new ObjectInputStream(inputStream);
    		blocks = (Vector<SearchBlock>)fin.readObject();
    		fin.close();
    		inputStream.close();
    		
    	}
    	
    	// check version and upgrade
    	try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String versionNamePref = prefs.getString(baseFile, "NULL");
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			
    		// The copy is needed because raw resources can only be read as streams, while
    		// fetchBlocks and fetchBlock need a real file for RandomAccessFile.seek.
    		File file = new File(aContext.getFilesDir().getPath()+"/"+baseFile+"_txt");
			// The preference default "NULL" never equals a real version name, so the first run
			// always copies; an app update copies again.
			if (!file.exists() || !versionNamePref.equals(versionName)) {
				InputStream myInput
				= aContext.getResources().openRawResource(
						aContext.getResources().getIdentifier(baseFile+"_txt" , "raw", aContext.getPackageName()));	
		        OutputStream myOutput = new FileOutputStream(aContext.getFilesDir().getPath()+"/"+baseFile+"_txt");
		        //transfer bytes from the inputfile to the outputfile
		        byte[] buffer = new byte[1024]; 
		        int length; 
		        // read returns -1 at end of stream, which ends the loop.
		        while ((length = myInput.read(buffer))>0){ 
		            myOutput.write(buffer, 0, length); 
		        } 
		        myOutput.flush(); 
		        myOutput.close(); 
		        myInput.close(); 
				// The version is recorded only after a complete copy, so a failed copy throws
				// before this and is retried on the next construction.
				prefs.edit().putString(baseFile, versionName).commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
    }
    
    public Vector<SearchElement> findWord(String aWord, boolean onlyTitle) throws IOException, ClassNotFoundException{
    	if (idxString == null) {
        	idxString = readFile(context.getResources().getIdentifier(baseName+"_idx" , "raw", context.getPackageName()));
    	}
    	// Matches a newline, an index line containing the word anywhere (substring, so "am" hits
    	// "lamb"), a tab, then the block list up to the next newline. The lookahead leaves that
    	// newline unconsumed so it can start the next match. Example: "\nlamb\t3 17 42\n" gives
    	// group 2 = "3 17 42".
    	Pattern aPattern = Pattern.compile("\\n([^\\n]*?"+Pattern.quote(aWord)+".*?)\\t(.*?)(?=\\n)", Pattern.DOTALL);
    	Matcher m;
    	m = aPattern.matcher(idxString);
    	
    	HashSet<Integer> blockNums = new HashSet<Integer>();
    	while (m.find()) {
    		String str = m.group(2);
    		StringTokenizer aStringTokenizer = new StringTokenizer(str, " ", false);
    		while (aStringTokenizer.hasMoreTokens()) {
    			// Tokens must be decimal integers, otherwise parseInt throws
    			// NumberFormatException.
    			int val = Integer.parseInt(aStringTokenizer.nextToken());
    			blockNums.add(val);
    		}  
    	}
    	// The set removes block numbers repeated across matching index lines.
    	return fetchBlocks(blockNums, onlyTitle);
    }
    
    /**
     * Returns the blocks that match every word; an empty word list gives an empty result.
     */
    public Vector<SearchElement> findWords(Vector<String> words, boolean onlyTitle) throws IOException, ClassNotFoundException{
    	HashSet<Integer> blockNums = new HashSet<Integer>();
    	Vector< HashSet<Integer> > blockNumsVector = new Vector< HashSet<Integer> >();
    	
    	for (String aWord : words) {
	    	if (idxString == null) {
	        	idxString = readFile(context.getResources().getIdentifier(baseName+"_idx" , "raw", context.getPackageName()));
	    	}
	    	Pattern aPattern = Pattern.compile("\\n([^\\n]*?"+Pattern.quote(aWord)+".*?)\\t(.*?)(?=\\n)", Pattern.DOTALL);
	    	Matcher m;
	    	m = aPattern.matcher(idxString);
	    	// One set per word, in word order, so lastElement is the current word's set.
	    	blockNumsVector.add(new HashSet<Integer>());
	    	while (m.find()) {
	    		String str = m.group(2);
	    		StringTokenizer aStringTokenizer = new StringTokenizer(str, " ", false);
	    		while (aStringTokenizer.hasMoreTokens()) {
	    			int val = Integer.parseInt(aStringTokenizer.nextToken());
	    			blockNumsVector.lastElement().add(val);
	    		}  
	    	}
    	}
    	
    	// keep only blocks that contain every word
    	if (blockNumsVector.size()>0) {
        	// Example: sets {1,2,5}, {2,5,9}, {5} keep only 5, since each candidate from the first
        	// set must appear in all later sets.
        	HashSet<Integer> aBlockNums = blockNumsVector.firstElement();
        	for (int aNum : aBlockNums) {
        		boolean found = true;
        		for (int i=1;i<blockNumsVector.size();i++) {
        			if (!blockNumsVector.get(i).contains(aNum)) {
        				found = false;
        				break;
        			}
        		}
        		if (found) {
        			blockNums.add(aNum); 
        		}
        	}
    	}
    	
    	return fetchBlocks(blockNums, onlyTitle);
    }
    
    /**
     * A TreeSet orders the numbers ascending, so results come out in block order and the reads
     * move forward through the file. A number outside the table makes blocks.get throw.
     */
    public Vector<SearchElement> fetchBlocks(HashSet<Integer> blockNums, boolean onlyTitle) throws IOException, ClassNotFoundException{
    	Vector<SearchElement> aRet = new Vector<SearchElement>();
    	if (blockNums.size()>0) {
    		File file = new File(context.getFilesDir().getPath()+"/"+baseName+"_txt");
    		RandomAccessFile raf = new RandomAccessFile(file, "r");
    		Set<Integer> sortedBlockNums = new TreeSet<Integer>(blockNums);
        	for (int aBlockNum:sortedBlockNums) {
        		int begin = blocks.get(aBlockNum).begin;
        		int end = blocks.get(aBlockNum).end;
        		byte aBuf[] = new byte[end-begin];
        		raf.seek(begin);	//i.e. move cursor to this position in file
        		raf.read(aBuf, 0, end-begin);
        		// Decoding happens after the whole byte range is read, so multibyte characters are
        		// intact when block offsets fall on character boundaries.
        		String aResult = new String (aBuf, "UTF-8");
        		// StringTokenizer drops empty fields, so two adjacent tabs collapse and later
        		// fields shift one place left.
        		StringTokenizer aStringTokenizer = new StringTokenizer(aResult, "\t", false);
        		
        		// A block with no tokens adds no element.
        		if (aStringTokenizer.hasMoreTokens()) {
        			SearchElement aSearchElement = new SearchElement();
        			String atoken;
        			atoken = aStringTokenizer.nextToken();
        			aSearchElement.setItem1(atoken);
        			
        			// A missing field becomes a single space, not null or empty.
        			if (aStringTokenizer.hasMoreTokens()) {
        				atoken = aStringTokenizer.nextToken();
        			} else {
        				atoken = " ";
        			}
        			aSearchElement.setItem2(atoken);
        			
        			if (aStringTokenizer.hasMoreTokens()) {
        				atoken = aStringTokenizer.nextToken();
        			} else {
        				atoken = " ";
        			}
        			aSearchElement.setItem3(atoken);

        			if (aStringTokenizer.hasMoreTokens()) {
        				atoken = aStringTokenizer.nextToken();
        			} else {
        				atoken = " ";
        			}
        			aSearchElement.setItem4(atoken);

        			if (aStringTokenizer.hasMoreTokens()) {
        				atoken = aStringTokenizer.nextToken();
        			} else {
        				atoken = " ";
        			}
        			// The fifth field is still consumed but replaced by a space when only titles
        			// are wanted.
        			if (onlyTitle) {
        				aSearchElement.setItem5(" ");
        			} else {
        				aSearchElement.setItem5(atoken);
        			}
        			aSearchElement.setBlockNum(aBlockNum);
        			aRet.add(aSearchElement);
        		}
        	}
        	
        	raf.close();
    	}
    	return aRet;
    }
    
    /**
     * Unlike fetchBlocks, out-of-range numbers wrap rather than throw.
     */
    public SearchElement fetchBlock(int blockNum) throws IOException, ClassNotFoundException{
    	SearchElement aRet = new SearchElement();
		File file = new File(context.getFilesDir().getPath()+"/"+baseName+"_txt");
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		
		// prev/next wrap around
		if (blockNum<0) {
			// Any negative number maps to the last block, e.g. -1 or -5 with 10 blocks gives 9.
			blockNum = blocks.size()-1;
		}
		if (blockNum>=blocks.size()) {
			// With 10 blocks, 10 or more gives 0.
			blockNum = 0;
		}
		
		int begin = blocks.get(blockNum).begin;
		int end = blocks.get(blockNum).end;
		byte aBuf[] = new byte[end-begin];
		raf.seek(begin);			//i.e. move cursor to this position in file
		raf.read(aBuf, 0, end-begin);
		String aResult = new String (aBuf, "UTF-8");
		StringTokenizer aStringTokenizer = new StringTokenizer(aResult, "\t", false);
		
		// An empty block returns an element with no fields or block number set.
		if (aStringTokenizer.hasMoreTokens()) {
			aRet.setItem1(aStringTokenizer.nextToken());
			if (aStringTokenizer.hasMoreTokens()) {
				aRet.setItem2(aStringTokenizer.nextToken());
			} else {
				aRet.setItem2(" ");
			}
			if (aStringTokenizer.hasMoreTokens()) {
				aRet.setItem3(aStringTokenizer.nextToken());
			} else {
				aRet.setItem3(" ");
			}
			if (aStringTokenizer.hasMoreTokens()) {
				aRet.setItem4(aStringTokenizer.nextToken());
			} else {
				aRet.setItem4(" ");
			}

			if (aStringTokenizer.hasMoreTokens()) {
				aRet.setItem5(aStringTokenizer.nextToken());
			} else {
				aRet.setItem5(" ");
			}
			aRet.setBlockNum(blockNum);
		}
    	raf.close();

    	return aRet;
    }    
    
    /**
     * Decodes with the platform default charset and rejoins lines with the line separator.
     */
    public String readFile(int aFileID) throws IOException{
        InputStream inputStream = context.getResources().openRawResource(aFileID);
        
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        
        String line;
        String ls = System.getProperty("line.separator");

        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line);
            // A separator also follows the last line, which supplies the trailing newline that the
            // search pattern's lookahead needs.
            stringBuilder.append(ls);
        }
        reader.close();
        inputStream.close();
        return stringBuilder.toString();
    }

}
