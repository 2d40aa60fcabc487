/*
 * Subject side of the timer observer pattern: attach, detach and notify observers.
 */
package zenlano.androidapps.calltimer;

public interface TimeSubject
{
	public void attach(TimeObserver timeObserver);
	public void detach(TimeObserver timeObserver);
	public void notifyState(int condition);

}
