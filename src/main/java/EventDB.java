/*
 * Builds a list of sensor event records from a recorded text file, a directory of image frames, or
 * a parameter file that generates a moving Gaussian blob. Instances are cached by file name in
 * currentDBs. init picks the source, writes a ".txt" copy for image and generated input, and then
 * stretches timestamps when the factor is not 1. Each record's id is row*RowSize+col, and its type
 * is one minus the sensed on/off state.
 */
import java.awt.Transparency;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

class EventDB {
	static Vector<EventDB> currentDBs=new Vector<EventDB>();
	FileType type;
	Vector<EventRecord> records;
	String fileName;
	int nRows;
	int RowSize;
	long seed;
	double timeStrechFactor;
	double sourceSpeed,sourceVariance;
	
	static EventDB createEventDB(String fileName,int nRows,int RowSize,double timeStrechFactor,long seed,double sourceSpeed,double sourceVariance){
		// Matching is by file name alone, so a later call with the same name but different sizes
		// or seed gets the first instance back unchanged.
		for(int i=0;i<currentDBs.size();i++)
			if(currentDBs.get(i).fileName.equals(fileName))
				return currentDBs.get(i);
		EventDB e=new EventDB(fileName,nRows,RowSize,timeStrechFactor,seed,sourceSpeed,sourceVariance);
		currentDBs.add(e);
		return e;
	}
	
	private EventDB(String fileName,int nRows,int RowSize,double timeStrechFactor,long seed,double sourceSpeed,double sourceVariance){
		init(nRows, RowSize,fileName,timeStrechFactor,seed,sourceSpeed,sourceVariance);
	}
	
	void init(int nRows,int RowSize,String fileName,double timeStrechFactor,long seed,double sourceSpeed,double sourceVariance) {
		this.nRows = nRows;
		this.RowSize = RowSize;
		this.fileName=fileName;
		this.timeStrechFactor=timeStrechFactor;
		this.seed=seed;
		this.sourceSpeed=sourceSpeed;
		this.sourceVariance=sourceVariance;
		
		records = new Vector<EventRecord>();
		if(isDir(fileName)){
			loadImageFiles(fileName,nRows,RowSize);
			saveTextFile(fileName+".txt");//Save a copy of the file for all we know
			System.err.println("Saved a copy of records in '"+fileName+".txt'");
		}
		else    loadTextFile(fileName);
		
		// type is set to this value by loadTextFile when it reads a "#v4" parameter file.
		if(type==FileType.SalmonMovingGaussian){
			saveTextFile(fileName+".txt");//Save a copy of the file for all we know
			System.err.println("Saved a copy of records in '"+fileName+".txt'");
		}
		
		if(timeStrechFactor!=1) strechTime();
	}
	
	void strechTime(){//Increase interarrivals' threshold by the specified factor, sort of.
		long stime=records.get(0).pctimestamp;
		for(int i=0;i<records.size();i++){
			EventRecord r=records.get(i);
			// Each timestamp gains its distance from the first one times the factor. With a first
			// timestamp of 1000, a timestamp of 3000 and factor 2, the result is 3000+2000*2=7000,
			// and the first record stays put.
			r.pctimestamp=(long)((r.pctimestamp-stime)*timeStrechFactor+r.pctimestamp);
		}
	}
	
	boolean isDir(String fileName){
		File dir = new File(fileName);
		return dir.isDirectory();
	}
	
	EventRecord[] getArray(){
		EventRecord arr[]=new EventRecord[records.size()];
		for(int i=0;i<records.size();i++) arr[i]=records.get(i);
		return arr;
	}
	
	public void saveTextFile(String fileName){
		try {
			FileWriter fw = new FileWriter(fileName);
			BufferedWriter output = new BufferedWriter(fw);
			// The "#v3" header and the size line are what the v3 branch of loadTextFile reads
			// back; records follow, one comma-separated line each.
			output.write("#v3"); //Now the event DB supports varColumns
			output.newLine();
			output.write("nRows "+nRows+" RowSize "+RowSize);
			output.newLine();
			for(int i=0;i<records.size();i++){
				output.write(records.get(i).toString());
				output.newLine();
			}
			output.close();
		} catch (IOException e) {
			System.err.println("Couldn't create file:'" + fileName + "'");
			e.printStackTrace();
		}
	}
	
	public void createSyntheticData(int tMax,double vSource,double variance,long seed){
		final int defaultTimeDifference=1000;
		
		Random r;
		// A negative seed gives an unseeded, unrepeatable sequence.
		if(seed<0) r=new Random();
		else r=new Random(seed);
		
		Point2D.Double gaussPos=new Point2D.Double();
		// The blob centre and its target are random points in grid coordinates, with y over rows
		// and x over columns.
		gaussPos.y=r.nextDouble()*nRows;
		gaussPos.x=r.nextDouble()*RowSize;
		Point2D.Double gaussTar=new Point2D.Double();
		gaussTar.y=r.nextDouble()*nRows;
		gaussTar.x=r.nextDouble()*RowSize;
		

		// Each step emits one record per grid cell, timestamped 1000*(t+1), with a sequence number
		// equal to the record count so far.
		for(int t=0;t<tMax;t++){
			for(int i=0;i<nRows;i++)
				for(int j=0;j<RowSize;j++){
					double val=Gaussian.phi(i,gaussPos.y,variance)*Gaussian.phi(j,gaussPos.x,variance);
					// A cell counts as covered when the product of the row and column densities
					// exceeds 0.001.
					int state;if(val>0.001) state=1; else state=0;
					records.add(new EventRecord(i*RowSize+j,records.size(),1-state,0,defaultTimeDifference*(t+1)));
				}
			// Within one step of the target, the blob snaps onto it and a new target is drawn;
			// otherwise it moves vSource units along the unit vector toward the target.
			if(gaussPos.distance(gaussTar)<vSource){
				gaussPos.setLocation(gaussTar);
				gaussTar.y=r.nextDouble()*nRows;
				gaussTar.x=r.nextDouble()*RowSize;
			} else {
				Point2D.Double diff=new Point2D.Double();
				diff.x=gaussTar.x-gaussPos.x;
				diff.y=gaussTar.y-gaussPos.y;
				double len=diff.distance(0,0);
				diff.x/=len;diff.y/=len;
				gaussPos.x+=diff.x*vSource;
				gaussPos.y+=diff.y*vSource;
			}
		}
	}

	public void loadTextFile(String fileName) {
		try {
			FileReader fr = new FileReader(fileName);
			BufferedReader input = new BufferedReader(fr);
			String s = input.readLine();
			// The first line chooses the format: "#v3", "#v4", or no header at all.
			if(s.startsWith("#v3")){
				s = input.readLine();//Re-read sizes
				type=FileType.SalmonFileVarColumns;
				{
					// '=', ':' and space are all delimiters, so the line "nRows 4 RowSize 15"
					// yields name, value, name, value.
					StringTokenizer tok=new StringTokenizer(s,"=: \n");
					tok.nextToken();
					nRows=Integer.parseInt(tok.nextToken());
					tok.nextToken();
					RowSize=Integer.parseInt(tok.nextToken());
				}
					
				s = input.readLine();//Read next line
			} else if(s.startsWith("#v4")){
				s = input.readLine();//Read the first parameter line
				type=FileType.SalmonMovingGaussian;
				int tMax=500;
				// Every remaining line is read as a parameter. Lines without exactly two tokens,
				// and unknown names, are ignored. tMax defaults to 500, and the other values keep
				// what init set.
				while(s instanceof String){
					StringTokenizer tok=new StringTokenizer(s,"=: \n");
					if(tok.countTokens()==2){
						String str=tok.nextToken();
						if(str.startsWith("tMax")) tMax=Integer.parseInt(tok.nextToken()); else
						if(str.startsWith("vSource")) sourceSpeed=Double.parseDouble(tok.nextToken()); else
						if(str.startsWith("variance")) sourceVariance=Double.parseDouble(tok.nextToken()); else
						if(str.startsWith("seed")) seed=Long.parseLong(tok.nextToken());
					}
					s=input.readLine();
				}
				
				// After this branch s is null, so the record loop below adds nothing beyond the
				// generated data.
				createSyntheticData(tMax,sourceSpeed,sourceVariance,seed);
			} else {
				// Headerless files begin directly with a record, which the loop below parses. A
				// comma gives a 4x15 grid; anything else gives 8x13.
				RecordType r=EventRecord.getEventRecordType(s);
				if(r==RecordType.CommaSeparated) {type=FileType.SalmonFile15Columns;nRows=4;RowSize=15;}
				else                              {type=FileType.SalmonFile13Columns;nRows=8;RowSize=13;}
			}

			while(s instanceof String) {
				EventRecord e=EventRecord.Parse(s);
				records.add(e);
				s = input.readLine();
			}
			input.close();
			
		} catch (ArrayIndexOutOfBoundsException e) {
			System.err.println("No Input File\n\nFileIO usage: java FileIO <filename>");
			System.exit(1);
		} catch (IOException e) {
			System.err.println("FileNotFound");
			System.exit(1);
		}
		System.err.println("File :'"+fileName+"' is loaded with "+records.size()+" event records...OK");
	}

	public void loadImageFiles(String path,int nRows,int nCols){		
		final int defaultTimeDifference=5000;
		// The buffer fits a 600x550 RGBA frame, and the sampling below assumes a 600-pixel row
		// stride with four samples per pixel.
		int channels[]=new int[600*550*4];//One for each rgba pixel
		
		int lastStatus[][]=new int[nRows][nCols];//Current state of each sensor
		
		File dir = new File(path);
		String[] imagenames = dir.list(); // List of file names in the directory.
		// Sorted file names fix both the frame order and each frame's timestamp.
		Arrays.sort(imagenames); // frames are taken in name order
		for(int i = 0; i < imagenames.length; i++){
			String fname=dir+"/"+imagenames[i];
			System.err.print("Current file'"+fname+"': ");
			
			BufferedImage image = ImageLoader.loadImage(fname, 1.0);
			
			System.err.print("Type="+image.getType()+" ");
			
			if(image.getTransparency()==Transparency.BITMASK) System.err.print("BitMask");
			else if(image.getTransparency()==Transparency.OPAQUE) System.err.print("OPAQUE");
			else if(image.getTransparency()==Transparency.TRANSLUCENT) System.err.print("TRANSLUCENT");
			
			Raster ras=image.getData();
			ras.getPixels(0,0,ras.getWidth(),ras.getHeight(),channels);
			if(i==0){
				for(int r=0;r<nRows;r++)
					for(int c=0;c<nCols;c++){
						// Sample points spread around x=300 over half of 599 pixels. With nCols
						// 13, column 0 gives 300+599/12*(-6)*0.5, which truncates to 150. Rows
						// spread the same way around y=275.
						int x=(int)(300+599.0/(nCols-1)*(c-nCols/2)*0.5);
						int y=(int)(275+449.0/(nRows-1)*(r-nRows/2)*0.5);
						// The first frame only seeds lastStatus and adds no records.
						if(channels[(y*600+x)*4+0]>0) lastStatus[r][c]=1;
						else              lastStatus[r][c]=0;
					}
			}
			else      //Not Adding the zero record cuz of timestamp issues.
				for(int r=0;r<nRows;r++)
					for(int c=0;c<nCols;c++){
						int x=(int)(300+599.0/(nCols-1)*(c-nCols/2)*0.5);
						int y=(int)(275+449.0/(nRows-1)*(r-nRows/2)*0.5);
						int status;
						if(channels[(y*600+x)*4+0]>0) status=1;
						else              status=0;
						lastStatus[r][c]=status; 
						// Frame i is stamped 5000*i, so the first recorded frame, i=1, is at 5000.
						records.add(new EventRecord(r*nCols+c,records.size(),1-status,0,defaultTimeDifference*i));
					}
			System.err.println(" (0,0)=["+channels[0]+","+channels[1]+","+channels[2]+","+channels[3]+"]");
		}
	}
	
}
