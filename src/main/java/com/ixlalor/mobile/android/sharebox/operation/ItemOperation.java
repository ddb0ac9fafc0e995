/*
 * Base for HTTP operations tied to one Item: it stores the item given at construction and passes
 * progress on to an optional handler.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.operation.core.service.ProgressHandler;

/**
 * Abstract class for operations that need an Item in parameter
 * 
 * 
 */
public abstract class ItemOperation extends AbstractHttpOperation {

    private static final long serialVersionUID = 8656775639948528867L;

    protected Item item;

    protected ProgressHandler progressOperationHandler;

    public ItemOperation(String resourceUrl, Item item) {
        super(resourceUrl);
        this.item = item;
    }

    @Override
    public void setProgressOperationHandler(ProgressHandler progressOperationHandler) {
        this.progressOperationHandler = progressOperationHandler;
    }

    /**
     * With no handler set, progress is dropped silently, so subclasses may call this whether or
     * not anyone is listening. Arguments are the total size first, then the amount done.
     */
    protected void fireProgress(Long fileSize, Long done) {
        if (this.progressOperationHandler != null) {
            this.progressOperationHandler.progress(fileSize, done);
        }
    }

    public Item getItem() {
        return item;
    }

}
