/*
 * On each tick while running, advances the kernel one step and redraws the display, counting
 * frames; while stopped, the frame count resets.
 */
import java.util.TimerTask;

class AnimationTicker extends TimerTask{
	SimDisplay disp;
	boolean running;
	int cframe=0;
	
	AnimationTicker(SimDisplay disp){
		this.disp=disp;
		running=false;
	}
	
	public void run(){
		if(running==true){
			disp.kernel.stepTime(1);
			disp.updateStatusText();
			disp.repaint();
			cframe++;
		} else cframe=0;
	}
}
