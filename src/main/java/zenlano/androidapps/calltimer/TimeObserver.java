package zenlano.androidapps.calltimer;

/**
 * getIndex() returns a fixed slot below NUMBER_OF_OBSERVERS.
 */
public interface TimeObserver
{
	public void update(int subjectId);
	public int getIndex(); //return the index for the observer
}
