/*
 * Draws frames into one off-screen RGB image and writes each frame as a numbered JPEG. The
 * constructor sets the size, a white background and a black pen. The static Random is reseeded
 * with the same fixed seed by every new instance.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

class AnimCreator {
    BufferedImage imgBuf;
    Graphics2D g2D;
    int width=640;
    int height=480;
    static Random r;
    
    AnimCreator(int width,int height){
    	this.width=width;
    	this.height=height;
    	r=new Random(10236);
    	imgBuf=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
    	g2D=imgBuf.createGraphics();
    	g2D.setBackground(Color.white);
    	g2D.setColor(Color.black);
    }
    
    void saveImage(String filename) {
        try {
            File out = new File(filename);
            // Write failures are reported on standard error and not rethrown, so the caller
            // carries on.
            ImageIO.write(imgBuf, "jpg", out);
        } catch (IOException e) {
            System.err.println("Could not save '" + filename + "': " + e.getMessage());
        }
    }
    
    void saveImage(String prefix,int nImage){
    	String str=Integer.toString(nImage);
    	String padding="";
    	// Zero-pads to five digits, so 42 becomes "00042"; numbers of five or more digits get no
    	// padding.
    	for(int i=0;i<5-str.length();i++) padding="0"+padding;
    	
    	saveImage(prefix+padding+str+".jpg");    	
    }
    
    void saveImage(Image anImage,String prefix,int nImage){
    	// The image is drawn at the origin over whatever the frame already holds, without clearing
    	// it first.
    	g2D.drawImage(anImage,0,0,null);
    	saveImage(prefix,nImage);
    }
    
    void fillFrame(){
    	g2D.clearRect(0,0,width,height);
    }
    
    void saveAndShow(int n){
    	// Clearing comes before saving, so the saved frame is plain background.
    	fillFrame();
    	
    	saveImage("output",n);
    }
}
