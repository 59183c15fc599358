/*
 * Keeps a list of listeners and tells each one when the overlay's content changes, while
 * subclasses supply items by position through getItem, size and createItem. populate notifies
 * listeners in list order, and destroy tears each listener down and then empties the list.
 */
package com.ellaza.android.maps;

import java.util.Vector;

public abstract class ItemizedPolylineOverlay<Item extends PolylineItem> extends Overlay {
    
    private Vector<OnContentChangeListener> contentChangeListeners =new Vector<OnContentChangeListener>();
    
    public void addOnContentChangeListener(OnContentChangeListener listener) {
        this.contentChangeListeners.addElement(listener);
    }
    
    public Vector<OnContentChangeListener> getOnContentChangeListeners() {
        return this.contentChangeListeners;
    }
    
    /**
     * Passes a null item, so listeners must read the contents back through getItem and size.
     */
    protected final void populate() {
        for (int i=0; i < contentChangeListeners.size(); i++) {
            contentChangeListeners.elementAt(i).onContentChanged(this, null);
        }
    }
    
    abstract public Item getItem(int pos);
    
    abstract public int size();

    

    public interface OnContentChangeListener {
        public void onContentChanged(ItemizedPolylineOverlay<?> itemizedPolylineOverlay, PolylineItem item);
        public void destroy();
    }
    
    /**
     * If a listener throws from destroy, the exception is caught and printed, and the later
     * listeners are neither destroyed nor cleared.
     */
    public void destroy(){
        try{
            if(contentChangeListeners!=null&&!contentChangeListeners.isEmpty()){
                for (int i=0; i < contentChangeListeners.size(); i++) {
                    contentChangeListeners.elementAt(i).destroy();
                }
                contentChangeListeners.clear();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected abstract Item createItem(int overlayItem) ;
}
