package com.elreza.laconia.shuffle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

public class MainActivity  extends Activity {
	
	//select file
	private static final int REQUEST_CHOOSER = 1234;
	
	// create folder
		public void createFolder(String origFolder) throws InterruptedException { // create folder in eternal storage for temp files
	        // 20 letters drawn from 26 give a fresh name per run. The name is kept in tempFolder
	        // so deleteTempFolder removes the same folder.
	        char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
			  StringBuilder sb = new StringBuilder();
			  Random random = new Random();
			  for (int i = 0; i < 20; i++) {
			    char c = chars[random.nextInt(chars.length)];
			    sb.append(c);
			  }
			  tempFolder = sb.toString();
			    try {
		            // The path is absolute, so the working directory does not matter here. Errors
		            // are only printed and the exit status is not checked, so later steps run even
		            // if the folder is missing.
		            Process process = Runtime.getRuntime().exec(new String[] {"mkdir", origFolder + "/" + tempFolder}, null, getFilesDir());
		            process.waitFor();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
			    
		      }

		public void deleteTempFolder() throws InterruptedException { // delete folder with temp files
		    	   try {
		            // Uses the tempFolder set by createFolder. If it is null, the path ends in
		            // "/null".
		            Process process = Runtime.getRuntime().exec(new String[] {"rm", "-r", origFolder + "/" + tempFolder}, null, getFilesDir());
		            process.waitFor();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    	  		     
		      }

	
	
	//logs
	CharSequence ch;
    final String LOG_TAG = "myLogs";

    
    // initial files
    public String origFolder;
	public String origFileName;

	public String tempFolder;
    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView tv4;
    TextView tvInfo;


    StringBuffer output;
    
    Button b1; // reverse
    Button b2; // preview
    Button b3; // open
    Button b6; // shuffle
    Button b7; // forward
    public ImageButton ib1;// image preview
	Button btnStart;
	EditText et1;
	Handler h;
	ProgressBar prb1;// progress bar
	ProgressBar prb2;
	
	 public String[][] soundVolume; // lines of sound.dat split into columns
	 public String path;
	 public Uri uri; // Uri from SAF (ACTION_GET_CONTENT)
	 public Uri imgUri;
	 public Float[][] floatarray;// sound array
	 Float duration;//
	 Float elementPartDurat;
	 Float cutMark;
	 Integer partsAmount;
	 public Integer style;
	 public int freq;
	 
/**
 * The three lists are parallel: index i holds the id, the start second and the length in seconds
 * of one signal. signalDefinition clears them before each scan, so a second run in the same
 * activity holds only its own entries.
 */
public	 ArrayList<Integer> signalNumberList = new ArrayList<Integer>();
public	 ArrayList<Double> startSignalList = new ArrayList<Double>();
public	 ArrayList<Double> durationSignalList = new ArrayList<Double>();
	 private AdView adView;
	 public Date date;
 	 public String formattedDate;
 	public ColorStateList defColor;
 	
 	public File file;
 	
 	
 	public void extractSound() throws InterruptedException { //create file sound.wav
        try {
            // The 44100 Hz stereo wav is only the input for extractSoundData.
            Process process = Runtime.getRuntime().exec(new String[] {getBaseContext().getApplicationInfo().nativeLibraryDir + "/libffmpeg1.2.so", "-i", origFolder + "/" + origFileName, "-y", "-vn", "-ar", "44100", "-ac", "2", "-ab", "192k", "-f", "wav", origFolder + "/" + tempFolder + "/sound.wav"}, null, getFilesDir());
            new BufferedReader(new InputStreamReader(process.getErrorStream())).skip(Long.MAX_VALUE); // read its messages, so a full pipe can't stall it
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        }
           
      }

 	
 	
 	
 	public void extractSoundData() throws InterruptedException { //extr sound data from  sound.wav to sound.dat
        try {
        	// sox resamples to 1000 rows per second and writes text because of the .dat extension.
        	// So freq is normally 1000 and each row is 1 ms.
        	Process process = Runtime.getRuntime().exec(new String[] {getBaseContext().getApplicationInfo().nativeLibraryDir + "/libsox.so", origFolder + "/" + tempFolder + "/sound.wav", "-r", "1000", origFolder + "/" + tempFolder + "/sound.dat"}, null, getFilesDir());
        	new BufferedReader(new InputStreamReader(process.getErrorStream())).skip(Long.MAX_VALUE); // read its messages, so a full pipe can't stall it
        	process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        }
           
      }

 	public void datToString() throws Exception {
 		File folder = new File(origFolder + "/" + tempFolder + "/");
 		File file2 = new File(folder, "sound.dat");
 		// preview
    	FileInputStream fIn = new FileInputStream(file2);
		InputStreamReader isr = new InputStreamReader(fIn);	    		
        BufferedReader buffreader = new BufferedReader(isr);
        String readString;
        int num = 0;
        // This first pass only counts lines so soundVolume can be sized. The file is then closed and
        // reopened for the second pass.
        while ((readString = buffreader.readLine()) != null ) {
        	num++;
        } // count strings work
        buffreader.close();
        
        int i = 0;
        fIn = new FileInputStream(file2);
		isr = new InputStreamReader(fIn);	    		
        buffreader = new BufferedReader(isr);
        soundVolume = new String[num][5];
        while ((readString = buffreader.readLine()) != null) {
        			        	
        	if(i< soundVolume.length){
            	// Each row gets as many tokens as the split yields, so the preallocated 5 columns
            	// are replaced.
            	soundVolume[i]=readString.trim().split("(; | +|;|\\s+)");
            	
        	}
        i++;
        }
        buffreader.close();
 		convertStringArraytoFloatArray(); // convert String text to Float float [][] - soundsData
 		// The rate is the fourth token of the first line. A header such as "; Sample Rate 1000"
 		// splits on its leading "; " into an empty first token, then Sample, Rate and 1000. An
 		// empty sound.dat makes this index throw.
 		freq = Integer.parseInt(soundVolume[0][3]) ; // get freq
 		// num / freq is integer division done before the cast, and num also counts header lines.
 		// For example, 12345 lines at 1000 Hz give 12.0 s, and partsAmount is then 6.
 		duration = (float) (num / freq); // duration file sound.dat in second
 		elementPartDurat = 2f; // duration of one part in second
 		partsAmount = (int) (duration/elementPartDurat); // count of parts of final file
 		
 		
 	}
 	
 	
	public void signalDefinition()throws Exception {
		
		
		
 		Double signalVolMin = 0.0025; // min aveg volume in cluster of signals (than all array normalised = 1)
		Double signalInClusterMin = 0.6; //primal variable in sec (min time of signal)
		Double pauseInClusterMin = 0.4; //primal variable in sec (min time of pause)
 		Double clusterSizeSec = 0.4;        // size of cluster in sec 
 		Double clusterSizeInElement = 0.4 * freq; // size of cluster in elements
 		// 0.6 / 0.4 = 1.5, so at least 2 loud clusters must be counted. The pause threshold 0.4 /
 		// 0.4 = 1.0 needs 1 quiet cluster.
 		Double signalInClusterMinClustCount = (signalInClusterMin / clusterSizeSec); // min number of signal clusters in sequence for activate slicing
 		Double pauseInClusterMinClustCount = (pauseInClusterMin / clusterSizeSec);	// min number of pause clusters in sequence for deactivate slicing
 		
 		Double floatarraylength = (double) floatarray.length; // set float array length
 		Double clusterAmountTotal = floatarraylength/ clusterSizeInElement; // clusters = floatarray / ... 
 		// signalCount restarts when a signal is recorded and pauseCount once a signal reaches its
 		// minimum, so each signal needs its own run of loud clusters.
 		Integer signalCount = 0; // counter of signal clusters
 		Integer pauseCount = 0; // counter of pause clusters
 		Double elementCounter = 0.0; // current first element of cluster
		Float sumVolElement = 0f;// sum of cluster
		// -1 means "not set" for startSignal, so a signal may start at second 0. Zero means "not
		// set" for the other two times.
		double startSignal = -1;
		double endSignal = 0;
		double startPause = 0;
		
		int getFirstElementIndex;
		int getLastElementIndex;
		Float getStartSecInStartCluster ;
		Float getEndSecInEndCluster;
		
		Random randomSignalGenerator = new Random();
		signalNumberList.clear();
		startSignalList.clear();
		durationSignalList.clear();
		// With freq 1000 a cluster is 400 rows (0.4 s). 12000 rows give clusterAmountTotal 30, and
		// the loop visits cluster indexes 0 to 29; the last element index stays inside the array.
		while(elementCounter < clusterAmountTotal) // cyle for count 0 - clustersAmount
		{
			
			sumVolElement = 0f; // set sum of elements of cluster
			getFirstElementIndex = (int) (elementCounter * clusterSizeInElement); // first element of cluster
			getLastElementIndex = (int) Math.min((getFirstElementIndex) + (clusterSizeInElement), floatarray.length - 1);// last emelent of cluster
			
			getStartSecInStartCluster = floatarray[getFirstElementIndex][0];
			getEndSecInEndCluster = floatarray[getLastElementIndex][0];
			
			for (Integer elemCounter = getFirstElementIndex ; elemCounter < getLastElementIndex; elemCounter++)
			{
				sumVolElement += Math.abs(floatarray[elemCounter][1])	;
			}
		
		// After normalizeArray the values here are squares, so this is a mean square compared
		// against signalVolMin.
		Double aver = sumVolElement/ clusterSizeInElement; // count of average of vol in cluster
		
		if (aver >= signalVolMin) //check if current  cluster satisfy volume min
        {
			if(startSignal == -1)
			{
				startSignal = getStartSecInStartCluster;// define start point of signal
			}
			endSignal = getEndSecInEndCluster; // define end point of signal
				signalCount++;
				if (signalCount >= signalInClusterMinClustCount)
				{
				// Clearing startPause lets the next quiet cluster mark a fresh pause start.
				startPause = 0;	
				pauseCount = 0;
				}
        }
		else
		{
			if (startPause == 0)
			{	
			startPause = getStartSecInStartCluster;
			}
			pauseCount++;
			// A signal is recorded only when a quiet cluster follows a loud stretch. A loud
			// stretch still open when the scan ends is not recorded.
			if ((pauseCount >= pauseInClusterMinClustCount) & (endSignal>0) & (signalCount >= signalInClusterMinClustCount))
			{	
				// This number becomes the part file name part<n>.mp4. nextInt(9999) gives 0 to
				// 9998; a number already taken is drawn again, so each part has its own file.
				int signalNumber;
				do {
					signalNumber = randomSignalGenerator.nextInt(9999);
				} while (signalNumberList.contains(signalNumber));
				signalNumberList.add(signalNumber);
				//file# 
				startSignalList.add(startSignal);
				durationSignalList.add(endSignal - startSignal);	
				startSignal = -1;
				endSignal = 0;	
				signalCount = 0;
			}
			
		}
		elementCounter++;
		}
	}
		
		public void showArray() throws Exception{
			String allStartSignal = "";
			for (int j = 0; j < signalNumberList.size(); j++) {
				allStartSignal = allStartSignal + String.valueOf(signalNumberList.get(j)) 
						+" " + String.valueOf(startSignalList.get(j)) + " "
						+String.valueOf(durationSignalList.get(j)) +"\n"; 
			}
			et1.setText(allStartSignal);
		}
		
	public void convertStringArraytoFloatArray()throws Exception {	    	
		if(soundVolume != null){
        	
  	  	 // Column 0 is used as the time in seconds and column 1 as the volume. Column 2 is kept
  	  	 // but not read in this class.
  	  	 floatarray = new Float[soundVolume.length][3];
  	  	 for(int i = 0; i < soundVolume.length; i++) {
  	  		 for(int j = 0; j < 3; j++) {
  	  // java.lang.NumberFormatException: Invalid int: ""
  	  			 try {
  	  				 // Only NumberFormatException becomes 0, so header text and empty tokens read
  	  				 // as 0. A row with fewer than three tokens throws
  	  				 // ArrayIndexOutOfBoundsException instead, which ends the conversion.
  	  				 floatarray[i][j] = Float.parseFloat(soundVolume[i][j]);
  				} catch (NumberFormatException e) {
  					floatarray[i][j] = 0.f;
  				}
  	   	}
  	  	 }
  	 }
	}
	
	
public void normalizeArray()throws Exception {
	Float normRatio; // coefficient of normalise
	Float maxAbsFloatArray = floatarray[0][1]; // set first values as first max value  t
	int x; // find max element of floatarray
	for (x = 0; x < floatarray.length; x++) {
		if (( floatarray[x][1]) > maxAbsFloatArray){// choise if current value large than before
			maxAbsFloatArray = floatarray[x][1]; // if current larger then set as max
		}
				
		}
	
	normRatio = 1 / maxAbsFloatArray; // coefficient for normalise signal 
	for (x = 0; x < floatarray.length; x++) {
		// Scaling by normRatio makes the largest value 1, and squaring makes every value non-negative;
		// signalDefinition averages these squares.
		floatarray[x][1] = floatarray[x][1] * normRatio * floatarray[x][1] * normRatio; // square normalised values in floatarray
	}	
	}
	

	
	public void setFrame() throws InterruptedException { //create frame image based on video
         try {
        	 Process process = Runtime.getRuntime().exec(new String[] {getBaseContext().getApplicationInfo().nativeLibraryDir + "/libffmpeg1.2.so", "-ss", "00:00:05", "-i", origFolder + "/" + origFileName, "-y", "-an", "-vframes", "1", origFolder + "/" + tempFolder + "/frame.png"}, null, getFilesDir());
             new BufferedReader(new InputStreamReader(process.getErrorStream())).skip(Long.MAX_VALUE); // read its messages, so a full pipe can't stall it
             process.waitFor();
         } catch (IOException e) {
             e.printStackTrace();
         }
         
         Uri.parse("file://"+origFolder+"/"+tempFolder +"/"+"frame.png");
        
        
         
       }
	
	public void preConvert() throws InterruptedException { //reencode file for clear gop and timestamps
        try {
        	// -g 1 makes every frame a keyframe, so the stream-copy cuts in slice can start at any
        	// frame. The output conv_<name>.mp4 in the temp folder is what slice reads.
        	Process process = Runtime.getRuntime().exec(new String[] {getBaseContext().getApplicationInfo().nativeLibraryDir + "/libffmpeg1.2.so", "-i", origFolder + "/" + origFileName, "-r", "30", "-g", "1", "-threads", "8", "-strict", "-2", origFolder + "/" + tempFolder + "/conv_" + origFileName + ".mp4"}, null, getFilesDir()); 
            new BufferedReader(new InputStreamReader(process.getErrorStream())).skip(Long.MAX_VALUE); // read its messages, so a full pipe can't stall it
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        }
           
      }
	
	public void slice() throws InterruptedException { //slice video file to parts
        for (int i = 0; i < signalNumberList.size(); i++) {
        	
         try {
        	 // Each part is named by its random id, and the concat lists must name it the same
        	 // way.
        	 Process process = Runtime.getRuntime().exec(new String[] {getBaseContext().getApplicationInfo().nativeLibraryDir + "/libffmpeg1.2.so", "-i", origFolder + "/" + tempFolder + "/conv_" + origFileName + ".mp4", "-ss", String.valueOf(startSignalList.get(i)), "-t", String.valueOf(durationSignalList.get(i)), "-c", "copy", origFolder + "/" + tempFolder + "/part" + String.valueOf(signalNumberList.get(i)) + ".mp4"}, null, getFilesDir());
             new BufferedReader(new InputStreamReader(process.getErrorStream())).skip(Long.MAX_VALUE); // read its messages, so a full pipe can't stall it
             process.waitFor();
         } catch (IOException e) {
             e.printStackTrace();
         }
        }    
      }
	


	public void deleteOldFile() throws InterruptedException { //delete file which need to be trimmed
        try{  
        	// This is the same name that concat writes.
        	File file = new File(origFolder + "/" + "trimmed_" + origFileName + ".mp4");  
    		if(file.delete()){  
    			System.out.println(file.getName() + " is deleted!");  
    		}else{  
    		System.out.println("Delete operation is failed.");  
    		}  
    	}catch(Exception e){  
    	e.printStackTrace();  
    	}  
    }
	
	
	
	
	public void concat() throws InterruptedException { //concat file
		File folder = new File(origFolder + "/" + tempFolder + "/");
        File file = new File(folder,"input.txt");     
        
    		
            try {
    			FileOutputStream fout = new FileOutputStream(file);
    			
           
                    PrintWriter pw = new PrintWriter(fout);
                   
                	for (int i = 0; i < signalNumberList.size(); i++) {
                     // Each line uses the concat demuxer form file '<path>'. The order of the
                     // lines is the order of the parts in the output.
                     pw.println("file '" +  origFolder + "/" + tempFolder + "/part" +  String.valueOf(signalNumberList.get(i)) + ".mp4'");
                    }
                     pw.flush();
                                       
                     pw.close();
                     fout.close();
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
	
         try {
         	 // ffmpeg's concat demuxer reads input.txt. No -y is passed, so start() deletes the
         	 // old trimmed file beforehand.
         	 Process process = Runtime.getRuntime().exec(new String[] {getBaseContext().getApplicationInfo().nativeLibraryDir + "/libffmpeg1.2.so", "-f", "concat", "-i", origFolder + "/" + tempFolder + "/" + "input.txt", "-c", "copy", origFolder + "/" + "trimmed_" + origFileName + ".mp4"}, null, getFilesDir());
             new BufferedReader(new InputStreamReader(process.getErrorStream())).skip(Long.MAX_VALUE); // read its messages, so a full pipe can't stall it
             process.waitFor(); 
         } catch (IOException e) {
             e.printStackTrace();
         }
        
         
      }
	
	
	
	
	public void concatShuffle() throws InterruptedException { //shuffle and concat
	// Sorting the random ids is what shuffles the parts, because the ids were drawn without regard
	// to time. After this sort the ids no longer line up by index with startSignalList and
	// durationSignalList, so slice must already have run.
	Collections.sort(signalNumberList);
		
		File folder = new File(origFolder + "/" + tempFolder + "/");
        File file = new File(folder,"input.txt");     
        
    		
            try {
    			FileOutputStream fout = new FileOutputStream(file);
    			
           
                    PrintWriter pw = new PrintWriter(fout);
                   
                	for (int i = 0; i < signalNumberList.size(); i++) {
                     pw.println("file '" + origFolder + "/" + tempFolder + "/part" +  String.valueOf(signalNumberList.get(i)) + ".mp4'");
                    }
                     pw.flush();
                                       
                     pw.close();
                     fout.close();
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
	
         try {
         	 Process process = Runtime.getRuntime().exec(new String[] {getBaseContext().getApplicationInfo().nativeLibraryDir + "/libffmpeg1.2.so", "-f", "concat", "-i", origFolder + "/" + tempFolder + "/" + "input.txt", "-c", "copy", origFolder + "/" + "trimmed_" + origFileName + ".mp4"}, null, getFilesDir());
             new BufferedReader(new InputStreamReader(process.getErrorStream())).skip(Long.MAX_VALUE); // read its messages, so a full pipe can't stall it
             process.waitFor();
         } catch (IOException e) {
             e.printStackTrace();
         }
   
      }
	
	
	public void concatReverce() throws InterruptedException { //concat reverce order file
		File folder = new File(origFolder + "/" + tempFolder + "/");
        File file = new File(folder,"input.txt");     
        
    		
            try {
    			FileOutputStream fout = new FileOutputStream(file);
    			
           
                    PrintWriter pw = new PrintWriter(fout);
                   
                	for (int i = 0; i < signalNumberList.size(); i++) {
                     // Walks the ids from last to first, so the parts play in reverse time order.
                     pw.println("file '" + origFolder + "/" + tempFolder + "/part" +  String.valueOf(signalNumberList.get(signalNumberList.size() - i - 1)) + ".mp4'");
                    
                    
                    }
                     pw.flush();
                                       
                     pw.close();
                     fout.close();
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
	
         try {
         	 Process process = Runtime.getRuntime().exec(new String[] {getBaseContext().getApplicationInfo().nativeLibraryDir + "/libffmpeg1.2.so", "-f", "concat", "-i", origFolder + "/" + tempFolder + "/" + "input.txt", "-c", "copy", origFolder + "/" + "trimmed_" + origFileName + ".mp4"}, null, getFilesDir());
             new BufferedReader(new InputStreamReader(process.getErrorStream())).skip(Long.MAX_VALUE); // read its messages, so a full pipe can't stall it
             process.waitFor();
         } catch (IOException e) {
             e.printStackTrace();
         }
        
         
      }
	
	
	
 /**
  * Runs on a worker thread. Every step catches its own exception; when the sound data can't be read
  * the run ends there. Returns whether the trimmed file was written. The numbers sent to h are
  * progress percentages for prb2.
  */
 public boolean start()
	{
		 
		try {
			createFolder( origFolder);
		    // create folder for project files   
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
	
			 
		 h.sendEmptyMessage( 5);	
		  
			try {
				setFrame(); //create frame image based video for preview
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			
			h.sendEmptyMessage(10);
				
        try {
			preConvert(); //reencode file for clear gop and timestamps
    	} catch (InterruptedException e2) {
    		e2.printStackTrace();
		}
    	    h.sendEmptyMessage( 50);	
         
			try {
				 extractSound(); //create file sound.wav
		    // extract sound to .wav file
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
                
			h.sendEmptyMessage(60);
			
       	    	try {
       		    	
       		         extractSoundData(); //create file sound.dat		       
       		} catch (InterruptedException e2) {
       			e2.printStackTrace();
       		}
			
            h.sendEmptyMessage(70);
		     
            
  	    	try {
  		    	datToString(); // move data from sound.dat to sound[][]   
  		    	
  		    	
  		}  catch (Exception e) {
  			e.printStackTrace();
  			try { deleteTempFolder(); } catch (InterruptedException ie) { ie.printStackTrace(); }
  			return false; // no sound data: later steps would use a previous run's
  		}
		     
            h.sendEmptyMessage(75);
		        
  	    try {
  		    	normalizeArray(); // normalise and square volume values in floatarray
  		}  catch (Exception e) {
  			e.printStackTrace();
  			
  		}
  	    
  	    h.sendEmptyMessage(85);
   	    try {
		    	
  		    	 	
    	    		signalDefinition(); // move signalList to random file index, begin time and duration

    	    		    	
    	}  catch (Exception e) {
    			e.printStackTrace();
    			
    		}
   	    
   	    h.sendEmptyMessage(90);
	    
       
           
  	    try {
  		    	  		    	  		    	
    	    		
  		    		slice(); // slice file to parts
  		    		  		    	
  		}  catch (InterruptedException e1) {
  			e1.printStackTrace();
  		}
  	    
            h.sendEmptyMessage(95);
		        
  	    try {
  		    	  		    	  		    	
    	    		
    	  		    	// concat passes no -y to ffmpeg, so the previous output is removed first.
    	  		    	deleteOldFile(); //delete old trimmed file before concat
    	    		  		    	
    	    		
    	  		}  catch (InterruptedException e1) {
    	  			e1.printStackTrace();
    	  		}
  	    
        try {
			// The button listener sets style before start. Only 0, 1 and 2 produce an output file,
			// and a null style throws on unboxing.
			switch(style)
			{
			case 0:
					concat(); // returns trimmed video
				break;
			case 1:
					concatShuffle(); // returns trimmed video
				break;
			case 2:
					concatReverce(); // returns trimmed video
				break;
			}
			
	     	
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
			
            h.sendEmptyMessage(98);
			
	        
            
            try {
    			deleteTempFolder(); //delete temp folder after concat
    	} catch (InterruptedException ie) {	
    		ie.printStackTrace();
    	}
  	    return new File(origFolder + "/" + "trimmed_" + origFileName + ".mp4").exists();
	        
            
    

	}

	//file manager listners
	    View.OnClickListener myhandler1 = new View.OnClickListener() {
		  	
	        public void onClick(View v) {
	        	
	        	try {
					setFrame();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
	        }
	        
        
	    };
	    
	    
	    View.OnClickListener myhandler2 = new View.OnClickListener() {
	    	
	        public void onClick(View v) {
	        	// The pipeline runs off the UI thread because each step waits for an external
	        	// process.
	        	Thread t = new Thread(new Runnable() {
	     	       public void run() {
	     	    	  // style must be set before start() reads it; 2 selects reversed order.
	     	    	  style = 2; 
	     	    	  h.sendEmptyMessage( 0);	
	     	    	 h.obtainMessage(100, start() ? 1 : 0, 0).sendToTarget(); // arg1 1: trimmed file written
	     	        Log.d(LOG_TAG, "i = ");
	     	        
	     	       }
	     	     });
	     	    t.start();
	        }
	     
	    };
	    
	    View.OnClickListener myhandler6 = new View.OnClickListener() {
	    	
	        public void onClick(View v) {
	        	Thread t = new Thread(new Runnable() {
	     	       public void run() {
	     	    	  style = 1; 
	     	    	  h.sendEmptyMessage( 0);	
	     	    	 h.obtainMessage(100, start() ? 1 : 0, 0).sendToTarget(); // arg1 1: trimmed file written
	     	        Log.d(LOG_TAG, "i = ");
	     	        
	     	       }
	     	     });
	     	    t.start();
	        }
	     
	    };
	    
	    View.OnClickListener myhandler7 = new View.OnClickListener() {
	    	
	        public void onClick(View v) {
	        	Thread t = new Thread(new Runnable() {
	     	       public void run() {
	     	    	  style = 0; 
	     	    	  h.sendEmptyMessage( 0);	
	     	    	 h.obtainMessage(100, start() ? 1 : 0, 0).sendToTarget(); // arg1 1: trimmed file written
	     	        Log.d(LOG_TAG, "i = ");
	     	        
	     	       }
	     	     });
	     	    t.start();
	        }
	     
	    };

	
  	    View.OnClickListener myhandler5 = new View.OnClickListener() {
	    	// open trimmed video for check
	        public void onClick(View v) {
	        	
	        	 Intent intentOpenVideo = new Intent();
	             intentOpenVideo.setAction(android.content.Intent.ACTION_VIEW);
	            File file = new File( origFolder + "/" + "trimmed_" + origFileName + ".mp4");
	             
	             intentOpenVideo.setDataAndType(Uri.fromFile(file), "video/*");
	             startActivity(intentOpenVideo);
	             // After the result opens only preview and open stay enabled, so a new file must
	             // be chosen before trimming again.
	             b1.setEnabled(false);
		        	b6.setEnabled(false);
			        b7.setEnabled(false);
	             b2.setEnabled(true);
	             b3.setEnabled(true);
	        }
	     
	    };
	    
	    
	    View.OnClickListener myhandler4 = new View.OnClickListener() {
		  	
	        public void onClick(View v) {   
		        Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(), "Select a file");
		        startActivityForResult(intent, REQUEST_CHOOSER);
	        	
		       
		        
		        
		        
		        // Created on the UI thread, so handleMessage runs there and may touch views. h
		        // exists only after the open button has been clicked once, and the trim buttons
		        // stay disabled until a file is chosen.
		        h = new Handler() {
			          public void handleMessage(Message msg) {
			                // msg.what doubles as the percentage. 0 locks the buttons at the start
			                // of a run, and 100 unlocks b3 at the end, and b2 when arg1 tells that the
			                // trimmed file was written.
			                prb2.setProgress(msg.what);
			                if(msg.what ==0){
			        	b1.setEnabled(false);
			        	b6.setEnabled(false);
				        b7.setEnabled(false);
			        	b2.setEnabled(false);
			        	b3.setEnabled(false);
			        	prb1.setAlpha(1);

			        }
			                else if(msg.what ==  100){

			        	b1.setEnabled(false);
			        	b6.setEnabled(false);
				        b7.setEnabled(false);
			        	b2.setEnabled(msg.arg1 == 1);
		        	b3.setEnabled(true);
			        	prb1.setAlpha(0);
			        	String result = msg.arg1 == 1 ? "File trimmed to "+"trimmed_" + origFileName + ".mp4" : "File not trimmed";
			        	tv3.setText(result);
			        	Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG).show();
			        
			         
			        	
			        }	
			          }
			        };
	        }
	     
	    };
	    
	  
	    
	    
	    /* (non-Javadoc)
         * @see android.app.Activity#onCreate(android.os.Bundle)
         */
        @Override
        protected void onCreate(final Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
     
       
    	    
    	    adView = new AdView(this);
    	    adView.setAdUnitId("YOUR_AD_UNIT_ID");
    	    adView.setAdSize(AdSize.BANNER);
    	    LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);
    	    layout.addView(adView);
    	    
    	    	    
            
            
            
    	    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
    	    
    	    adView.loadAd(adRequest);

	    	    b1 = (Button)findViewById(R.id.button1);
	    		b1.setOnClickListener(myhandler2);
	    		b6 = (Button)findViewById(R.id.button6);
	    		b6.setOnClickListener(myhandler6);
	    		b7 = (Button)findViewById(R.id.button7);
	    		b7.setOnClickListener(myhandler7);
	    		b3 = (Button) findViewById(R.id.button3);
	    		b3.setOnClickListener(myhandler4); 
	    		b2 = (Button) findViewById(R.id.button2);
	    		b2.setOnClickListener(myhandler5); 
	    		tv3 = (TextView) findViewById(R.id.textView01);

	         	prb1 = (ProgressBar) findViewById(R.id.progressBar3);	
	         	prb1.setAlpha(0);
	         	prb2 = (ProgressBar)  findViewById(R.id.progressBar2);
	     		prb2.setMax(100);
	     		prb2.setProgress(0);
	     		
	     		b1.setEnabled(false);
	     		b6.setEnabled(false);
		        b7.setEnabled(false);
	    		b2.setEnabled(false);
	    		b3.setEnabled(true);
       
        }
        
    
       
        @Override
        protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            
            switch (requestCode) {
            case REQUEST_CHOOSER:
                 if (resultCode == RESULT_OK) {
                    final Uri uri = data.getData();
                    final String path = FileUtils.getPath(this, uri);
                    if (path == null) break; // no local file behind the Uri: nothing to trim
		        	b1.setEnabled(true);
		        	b6.setEnabled(true);
		        	b7.setEnabled(true);
		        	b2.setEnabled(false);
		        	b3.setEnabled(false);
		        	// The chosen file's folder holds both the temp folder and the
		        	// trimmed_<name>.mp4 output.
		        	origFolder = new File(path).getParent();
                    origFileName = new File(path).getName(); // get name of selected file
		 		 	
		 		 	Toast.makeText(this,origFileName,Toast.LENGTH_LONG).show(); // show on screen name of selected file
                    if (path != null && FileUtils.isLocal(path)) {
                        final File file = new File(path);
                    }
                }
                break;
            }
            
            
            
        }
        
        
        @Override
        public void onPause() {
          adView.pause();
          super.onPause();
        }
     
        @Override
        public void onResume() {
          super.onResume();
          adView.resume();
        }
     
        @Override
        public void onDestroy() {
          adView.destroy();
          super.onDestroy();
        }

        
        
        
	 }
