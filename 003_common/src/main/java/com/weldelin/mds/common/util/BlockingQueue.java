/*
 * FIFO hand-off between threads: offer appends and wakes one waiter, and remove blocks until it
 * can take the oldest element.
 */
package com.weldelin.mds.common.util;

import java.util.LinkedList;

public class BlockingQueue {
	private final LinkedList queue = new LinkedList();
	
	public void offer(Object o){
		synchronized (queue) {
			queue.add(o);
			queue.notify();
		}
	}
	
	public Object remove() throws InterruptedException{
		synchronized (queue) {
			// Rechecks after each wakeup, since wait may return spuriously or another remover may
			// win.
			while (queue.isEmpty()){
				queue.wait();
			}
			return queue.removeFirst();
		}
	}
	
	public int size() {
		synchronized (queue) {
			return queue.size();
		}
	}
		
}
