// Stand-in for the host workbench API: receiver of asynchronous messages on an Interactor.
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.extension.interaction.InteractorEvent;

public interface InteractorListener {

    void onInteractorEvent(InteractorEvent event);
}
