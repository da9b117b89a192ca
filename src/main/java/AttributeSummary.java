/*
 * Running minimum, maximum, median and mean over every value added so far.
 */
import java.util.Collections;
import java.util.Vector;

class AttributeSummary {
	double min=Double.MAX_VALUE;
	double max=-Double.MAX_VALUE;
	double median=0;
	double mean;
	
	Vector<Double> values=new Vector<Double>();
	
	void addVal(double val){
		values.add(Double.valueOf(val));
		if(val<min) min=val;
		if(val>max) max=val;
		
		// Each add re-sorts the whole list and recomputes the mean. The median takes index size/2,
		// so [1,2,3,4] gives 3.
		Collections.sort(values);
		median=values.get(values.size()/2);
		mean=0;
		for(int i=0;i<values.size();i++)
			mean+=values.get(i);
		mean/=values.size();
	}
}
