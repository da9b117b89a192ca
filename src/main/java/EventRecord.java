/*
 * One sensor event: parsed from comma- or space-separated text and written back out
 * comma-separated. The space format carries an extra field before pctimestamp, and Parse skips it.
 * toString writes the five fields in constructor order, so its output parses back as the comma
 * format.
 */
import java.util.StringTokenizer;

class EventRecord{
	public int id;//ID=row*RowSize+col
	public int sequenceNumber;//To insure Uniqueness
	public int type;
	public long sensor_time;
	public long pctimestamp;

	EventRecord(){}

	EventRecord (int id, int seq, int type,long sensor_time, long timestamp){
		this.id = id;
		this.sequenceNumber=seq;
		this.type = type;
		this.sensor_time = sensor_time;
		this.pctimestamp= timestamp;
	}

	static EventRecord Parse(String str){
		EventRecord e = new EventRecord();
		RecordType type = getEventRecordType(str);
		StringTokenizer strTok=null;
		
		if(type==RecordType.CommaSeparated) strTok=new StringTokenizer(str,",");
		else                                        strTok=new StringTokenizer(str," ");

		e.id = Integer.parseInt(strTok.nextToken());
		e.sequenceNumber=Integer.parseInt(strTok.nextToken());
		e.type = Integer.parseInt(strTok.nextToken());
		e.sensor_time = Long.parseLong(strTok.nextToken());
		// Space-separated lines carry six fields: the fifth is dropped and the sixth is stored as
		// pctimestamp.
		if(type==RecordType.SpaceSeparated) strTok.nextToken();//Has 2 timestamps, one for the server, another for client	
		e.pctimestamp = Long.parseLong(strTok.nextToken());
		return e;
	}

	static RecordType getEventRecordType(String str){
		// A comma anywhere in the line selects the comma format.
		if(str.indexOf(",")>=0) return RecordType.CommaSeparated;
		return RecordType.SpaceSeparated;
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(id);
		b.append(',');
		b.append(sequenceNumber);
		b.append(',');
		b.append(type);
		b.append(',');
		b.append(sensor_time);
		b.append(',');
		b.append(pctimestamp);
		return b.toString();
	}
}
