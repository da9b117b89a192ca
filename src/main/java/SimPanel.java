/*
 * Draws the simulation onto an offscreen image, then copies it to the panel in one call. Each tree
 * is drawn recursively from its root and labelled with a letter, then the salmon and its arrow
 * toward its target node are drawn on top. The image, its Graphics and the animation saver are
 * created on the first paint at the panel's size then. When image saving is on and the ticker is
 * running, each painted frame goes to the animation saver.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

class SimPanel extends JPanel {
	private static final long serialVersionUID = -7514782229906817357L;
    BufferedImage salmonImage = ImageLoader.loadImage("salmon.png",0.3);
	Image img=null;
	Graphics g;
    AnimCreator anim = null;
    
	@Override
	public void paint(Graphics g_){
		// Created only once, so a later resize keeps the first buffer size.
		if(img==null){
			img = createImage(getWidth(), getHeight());
			g = img.getGraphics();
			anim = new AnimCreator(getWidth(),getHeight());
		}
		
		g.clearRect(0,0,getWidth(),getHeight());
		SimKernel sk = SimKernel.theKernel;
		for(int t=0; t<sk.treeRoots.size(); t++){
			paintTree(g, sk.treeRoots.get(t).root);
			// Tree index 0 is labelled 'A', index 1 'B', and so on.
			String IDstring = (char)('A'+t)+"";
			g.setColor(Color.black);
			g.drawString(IDstring, (int)sk.treeRoots.get(t).root.pos.x+15, (int)sk.treeRoots.get(t).root.pos.y+15);
		}
		paintRobot(g, sk.theFish);
		g_.drawImage(img, 0, 0, null);
		if(SimKernel.saveImages&&salmonSim.sd.ticker.running)
			anim.saveImage(img, "solmonAnim", salmonSim.sd.ticker.cframe);
	
	
	}
	
	void paintTree(Graphics g, SimTreeLeaf curr){
		int thisX = (int)curr.pos.x;
		int thisY = (int)curr.pos.y;
		//first paint children 
		for(int i=0; i<curr.children.length; i++){
			int childX = (int)curr.children[i].pos.x;
			int childY = (int)curr.children[i].pos.y;
			int n = curr.children[i].level;
			// The trim of 10-n/2 matches the node circle's radius, so a level 4 child's arrow
			// stops 8 pixels short of the centre.
			if(curr.children[i].arrowNext==curr){
				g.setColor(Color.black);
				drawArrow(g, childX, childY, thisX, thisY, curr.pos.distance(curr.children[i].pos)-(10-n/2));
			} else {
				g.setColor(Color.red);
				drawArrow(g, thisX, thisY, childX, childY, curr.pos.distance(curr.children[i].pos)-(10-n/2));
			}
		}
		for(int i=0; i<curr.children.length; i++)
			paintTree(g, curr.children[i]);
		int n = curr.level;
		if(curr.state>0) 
			g.setColor(Color.gray);
		else			
			g.setColor(Color.black);
		// Diameter 20-n shrinks with level; level 4 gives a 16-pixel circle, gray when its state
		// is positive.
		g.fillOval(thisX-10+(n/2), thisY-10+(n/2), 20-n, 20-n);	
		g.drawOval(thisX-10+(n/2), thisY-10+(n/2), 20-n, 20-n);
		g.setColor(Color.yellow);
		String nodeState = curr.bufferSize+"";
		FontMetrics fm = g.getFontMetrics();
		Rectangle2D r = fm.getStringBounds(nodeState, g);
		// Subtracting the bounds' centre puts the buffer-size text in the middle of the circle.
		g.drawString(nodeState, (int)(thisX-r.getCenterX()), (int)(thisY-r.getCenterY()));
	}
	
	@Override
	public void update(Graphics g){
		paint(g);
	}
	
	void paintRobot(Graphics g, Salmon s){
		g.setColor(Color.cyan);
		drawArrow(g, (int)s.pos.x, (int)s.pos.y, (int)s.targetNode.pos.x, (int)s.targetNode.pos.y, 10000);
		g.drawImage(salmonImage, (int)s.pos.x-salmonImage.getWidth()/2, (int)s.pos.y-salmonImage.getHeight()/2, null);  //put salmon on the board
	}
	
	void drawArrow(Graphics g, int x1, int y1, int x2, int y2, double maxlen){
		final int length = 10;
		double len = Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));		
		double theta = Math.atan2((y2-y1),(x2-x1));
		// The two wings point back 150 degrees either side of the line direction.
		double theta1 = theta - Math.PI + Math.PI/6;
		double theta2 = theta - Math.PI - Math.PI/6;
		if(len>maxlen) len = maxlen;
		x2 = (int)(x1 + Math.cos(theta)*len);
		y2 = (int)(y1 + Math.sin(theta)*len);
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x2, y2, (int)(x2+Math.cos(theta1)*length), (int)(y2+Math.sin(theta1)*length));
		g.drawLine(x2, y2, (int)(x2+Math.cos(theta2)*length), (int)(y2+Math.sin(theta2)*length));	
	}
	
}
