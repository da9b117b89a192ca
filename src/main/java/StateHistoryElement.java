/**
 * The state at a past time step. Used to measure and compare
 * the "state" of past times, for example, to allow the fish to
 * compute the amount of differential. 
 * 
 */
class StateHistoryElement {
    int bufferSize;	// The buffer size of the leaf at the past time step.
    int dataRate;	// The change of the buffer size compared to the previous time step.
    /**
     * Lets callers tell a real record with buffer 0 from the default returned for times outside
     * the history.
     */
    boolean isReal; // False for the default element returned for unknown times
    
    public StateHistoryElement(int bufferSize, int dataRate) {
    	this.bufferSize = bufferSize;
    	this.dataRate = dataRate;
    	isReal = true;
    }
    
    public StateHistoryElement() {
    	this.bufferSize = 0;
    	this.dataRate = 0;
    	isReal = false;
    }
}
