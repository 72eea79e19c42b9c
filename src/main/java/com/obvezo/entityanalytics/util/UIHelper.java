/*
 * Holds one SwingResourceProvider and offers instance methods that forward to static UIUtilities
 * methods, adding that provider to each call so callers pass only resource keys, components and
 * options. The provider is set through initSwingResourceProvider and read through
 * getSwingResourcesProvider. Every method except endProcessing calls that getter when it runs, so
 * swapping the provider affects all later calls. Each result from UIUtilities is returned
 * unchanged; the helper adds no checks, caching or state of its own beyond the provider field.
 */
package com.obvezo.entityanalytics.util;

import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Modeler Common\r\n\r\n\u00A9 Copyright Examplesoft Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Examplesoft Corp.\r\n\r\n")
/**
 * Wrapper class for UIUtilities that supplies its SwingResourceProvider to every call.
 */
public class UIHelper {

    /**
     * Stays null until initSwingResourceProvider runs; until then each forwarded call passes null
     * as its provider argument.
     */
    private SwingResourceProvider swingResourceProvider;

    /**
     * Can be called again to replace the provider; calls made afterwards use the new value,
     * because the getter is read on every call rather than captured once.
     */
    public void initSwingResourceProvider(SwingResourceProvider swingResourceProvider) {
        this.swingResourceProvider = swingResourceProvider;
    }

    /**
     * Shared read point for the provider; the forwarding methods go through this public, non-final
     * getter rather than the field, so a subclass overriding it changes the provider that every
     * call uses.
     */
    public SwingResourceProvider getSwingResourcesProvider() {
        return swingResourceProvider;
    }

    /**
     * The four status icon getters differ only in which UIUtilities method they reach; none takes
     * a resource key, and only the provider is passed.
     */
    public ImageIcon getCheckingIcon() {
        return UIUtilities.getCheckingIcon(getSwingResourcesProvider());
    }

    public ImageIcon getErrorIcon() {
        return UIUtilities.getErrorIcon(getSwingResourcesProvider());
    }

    public ImageIcon getWarningIcon() {
        return UIUtilities.getWarningIcon(getSwingResourcesProvider());
    }

    public ImageIcon getInformationIcon() {
        return UIUtilities.getInformationIcon(getSwingResourcesProvider());
    }

    /**
     * Passes the Field on together with the provider; the result is an Image, not an ImageIcon
     * like the status icon getters above.
     */
    public Image getMeasurementIcon(Field field) {
        return UIUtilities.getMeasurementIcon(getSwingResourcesProvider(), field);
    }

    /**
     * Takes a full resource key, while the getters after it take a key base; in both cases the
     * string is forwarded unchanged.
     */
    public String getString(String resourceKey) {
        return UIUtilities.getString(getSwingResourcesProvider(), resourceKey);
    }

    public String getLabel(String resourceKeyBase) {
        return UIUtilities.getLabel(getSwingResourcesProvider(), resourceKeyBase);
    }

    public String getDescription(String resourceKeyBase) {
        return UIUtilities.getDescription(getSwingResourcesProvider(), resourceKeyBase);
    }

    public String getTooltip(String resourceKeyBase) {
        return UIUtilities.getTooltip(getSwingResourcesProvider(), resourceKeyBase);
    }

    /**
     * Returns whatever Integer UIUtilities yields; a caller that unboxes it into an int gets a
     * NullPointerException if that value is null.
     */
    public Integer getAccessKey(String resourceKeyBase) {
        return UIUtilities.getAccessKey(getSwingResourcesProvider(), resourceKeyBase);
    }

    public KeyStroke getShortCut(String resourceKeyBase) {
        return UIUtilities.getShortCut(getSwingResourcesProvider(), resourceKeyBase);
    }

    public URL getImageURL(String resourceKeyBase) {
        return UIUtilities.getImageURL(getSwingResourcesProvider(), resourceKeyBase);
    }

    public URL getLargeImageURL(String resourceKeyBase) {
        return UIUtilities.getLargeImageURL(getSwingResourcesProvider(), resourceKeyBase);
    }

    /**
     * Unlike the lookups, the target component is passed ahead of the provider here and in
     * addAccessKey; the component returned is the one UIUtilities hands back.
     */
    public JComponent addTooltip(JComponent component, String resourceKeyBase) {
        return UIUtilities.addTooltip(component, getSwingResourcesProvider(), resourceKeyBase);
    }

    public AbstractButton addAccessKey(AbstractButton button, String resourceKeyBase) {
        return UIUtilities.addAccessKey(button, getSwingResourcesProvider(), resourceKeyBase);
    }

    public ImageIcon createIcon(String resourceKeyBase) {
        return UIUtilities.createIcon(getSwingResourcesProvider(), resourceKeyBase);
    }

    public ImageIcon createLargeImage(String resourceKeyBase) {
        return UIUtilities.createLargeImage(getSwingResourcesProvider(), resourceKeyBase);
    }

    /**
     * Forwards to UIUtilities.createReadioButtons with the array of key bases as given.
     */
    public JRadioButton[] createRadioButtons(String[] resourceKeyBases) {
        return UIUtilities.createReadioButtons(getSwingResourcesProvider(), resourceKeyBases);
    }

    public JRadioButton createRadioButton(String resourceKeyBase) {
        return UIUtilities.createRadioButton(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JLabel createLabel(String resourceKeyBase) {
        return UIUtilities.createLabel(getSwingResourcesProvider(), resourceKeyBase);
    }
    
    public JLabel createFocusableHTMLLabel(String resourceKeyBase) {
        return UIUtilities.createFocusableHTMLLabel(getSwingResourcesProvider(), resourceKeyBase);
    }
    
    public JLabel createFocusableLabel(String resourceKeyBase) {
        return UIUtilities.createFocusableLabel(getSwingResourcesProvider(), resourceKeyBase);
    }

    /**
     * This overload also hands a component to UIUtilities.createLabel, next to the key base.
     */
    public JLabel createLabel(String resourceKeyBase, JComponent component) {
        return UIUtilities.createLabel(getSwingResourcesProvider(), resourceKeyBase, component);
    }

    /**
     * Forwards to UIUtilities.createTextFiled, which is a different method from the
     * createTextField that the width overload reaches.
     */
    public JTextComponent createTextField(String resourceKeyBase) {
        return UIUtilities.createTextFiled(getSwingResourcesProvider(), resourceKeyBase);
    }

    /**
     * The width is forwarded unchanged, with no check made here.
     */
    public JTextComponent createTextField(String resourceKeyBase, int width) {
        return UIUtilities.createTextField(getSwingResourcesProvider(), resourceKeyBase, width);
    }

    public JTextComponent createPasswordField(String resourceKeyBase) {
        return UIUtilities.createPasswordField(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JTextComponent createPasswordField(String resourceKeyBase, int width) {
        return UIUtilities.createPasswordField(getSwingResourcesProvider(), resourceKeyBase, width);
    }

    public AbstractButton createButton(String resourceKeyBase) {
        return UIUtilities.createButton(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JCheckBox createCheckBox(String resourceKeyBase) {
        return UIUtilities.createCheckBox(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JComboBox createComboBox(String resourceKeyBase) {
        return UIUtilities.createComboBox(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JMenu createMenu(String resourceKeyBase) {
        return UIUtilities.createMenu(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JMenuItem createMenuItem(String resourceKeyBase) {
        return UIUtilities.createMenuItem(getSwingResourcesProvider(), resourceKeyBase);
    }

    public JMenuBar createMenuBar(String resourceKeyBase) {
        return UIUtilities.createMenuBar(getSwingResourcesProvider(), resourceKeyBase);
    }

    /**
     * The argument order differs from this method's own: UIUtilities receives the two button flags
     * before resourceKeyBase. If either signature is edited, this reordering has to stay in step,
     * or the booleans and the key shift places.
     */
    public OptionDialog createOptionDialog(Container topLevelAncestor, OptionPanel panel, String resourceKeyBase, boolean hasCancelButton, boolean hasHelpButton) {
        return UIUtilities.createOptionDialog(getSwingResourcesProvider(), topLevelAncestor, panel, hasCancelButton, hasHelpButton, resourceKeyBase);
    }

    /**
     * Uses the same reordering as the overload above, with the single parameter added after
     * resourceKeyBase.
     */
    public OptionDialog createOptionDialog(Container topLevelAncestor, OptionPanel panel, String resourceKeyBase, String parameter, boolean hasCancelButton, boolean hasHelpButton) {
        return UIUtilities.createOptionDialog(getSwingResourcesProvider(), topLevelAncestor, panel, hasCancelButton, hasHelpButton, resourceKeyBase, parameter);
    }

    /**
     * List form of the parameter overload; the list is passed as is after resourceKeyBase.
     */
    public OptionDialog createOptionDialog(Container topLevelAncestor, OptionPanel panel, String resourceKeyBase, List<String> parameters, boolean hasCancelButton, boolean hasHelpButton) {
        return UIUtilities.createOptionDialog(getSwingResourcesProvider(), topLevelAncestor, panel, hasCancelButton, hasHelpButton, resourceKeyBase, parameters);
    }

    /**
     * Unlike createOptionDialog, the arguments reach UIUtilities in the order they are received,
     * with the provider put in front. The validator and modifier are passed through untouched.
     */
    public InputTextDialog createInputTextDialog(Container container, String inputTitleResouceKeyBase, TextValidator textValidator,
            TextModifier textModifier, boolean hasCancelButton, boolean hasHelpButton, String resourceKeyBase) {
        return UIUtilities.createInputTextDialog(getSwingResourcesProvider(), container, inputTitleResouceKeyBase, textValidator, textModifier, hasCancelButton, hasHelpButton, resourceKeyBase);
    }

    
    public InputTextDialog createInputTextDialog(Container container, String inputTitleResouceKeyBase, TextValidator textValidator,
            TextModifier textModifier, boolean hasCancelButton, boolean hasHelpButton, String resourceKeyBase,String parameter) {
        return UIUtilities.createInputTextDialog(getSwingResourcesProvider(), container, inputTitleResouceKeyBase, textValidator, textModifier, hasCancelButton, hasHelpButton, resourceKeyBase,parameter);
    }

    public InputTextDialog createInputTextDialog(Container container, String inputTitleResouceKeyBase, TextValidator textValidator,
            TextModifier textModifier, boolean hasCancelButton, boolean hasHelpButton, String resourceKeyBase, List<String> parameters) {
        return UIUtilities.createInputTextDialog(getSwingResourcesProvider(), container, inputTitleResouceKeyBase, textValidator, textModifier, hasCancelButton, hasHelpButton, resourceKeyBase, parameters);
    }

    /**
     * Both lists are passed as given, without any comparison of their sizes.
     */
    public WizardDialog createWizardDialog(Container parent, List<String> panelTitleResourceKeys, List<WizardPanel> subPanels) {
        return UIUtilities.createWizardDialog(getSwingResourcesProvider(), parent, panelTitleResourceKeys, subPanels);
    }

    /**
     * The parent is passed ahead of the provider here, unlike the dialog factories, which put the
     * provider first.
     */
    public void begainProcessing(Container parent, String resourceKeyBase) {
        UIUtilities.begainProcessing(parent, getSwingResourcesProvider(), resourceKeyBase);
    }

    /**
     * The only method that passes no provider, and it takes no arguments; this class keeps nothing
     * between this call and begainProcessing.
     */
    public void endProcessing() {
        UIUtilities.endProcessing();
    }

    /**
     * The message string and the provider go to UIUtilities, and the returned string comes
     * straight back.
     */
    public String replaceEmptyErrorMessage(String errorMessage) {
        return UIUtilities.replaceEmptyErrorMessage(getSwingResourcesProvider(), errorMessage);
    }

    /**
     * Each message kind has three overloads, taking no parameter, one String or a List. Each adds
     * only the provider before calling the matching UIUtilities overload.
     */
    public void showErrorMessage(Container parent, String errorMessageKey) {
        UIUtilities.showErrorMessage(getSwingResourcesProvider(), parent, errorMessageKey);
    }

    public void showErrorMessage(Container parent, String errorMessageKey, String parameter) {
        UIUtilities.showErrorMessage(getSwingResourcesProvider(), parent, errorMessageKey, parameter);
    }

    public void showErrorMessage(Container parent, String errorMessageKey, List<String> parameters) {
        UIUtilities.showErrorMessage(getSwingResourcesProvider(), parent, errorMessageKey, parameters);
    }

    /**
     * Returns the boolean from UIUtilities.showConfirmDialog directly, without interpreting it.
     */
    public boolean showConfirmDialog(Container parent, String warningMessageKey) {
        return UIUtilities.showConfirmDialog(getSwingResourcesProvider(), parent, warningMessageKey);
    }

    public boolean showConfirmDialog(Container parent, String warningMessageKey, String parameter) {
        return UIUtilities.showConfirmDialog(getSwingResourcesProvider(), parent, warningMessageKey, parameter);
    }

    public boolean showConfirmDialog(Container parent, String warningMessageKey, List<String> parameters) {
        return UIUtilities.showConfirmDialog(getSwingResourcesProvider(), parent, warningMessageKey, parameters);
    }

    public void showInformation(Container parent, String informationKey) {
        UIUtilities.showInformation(getSwingResourcesProvider(), parent, informationKey);
    }

    public void showInformation(Container parent, String informationKey, String parameter) {
        UIUtilities.showInformation(getSwingResourcesProvider(), parent, informationKey, parameter);
    }

    public void showInformation(Container parent, String informationKey, List<String> parameters) {
        UIUtilities.showInformation(getSwingResourcesProvider(), parent, informationKey, parameters);
    }

    /**
     * All ten arguments reach UIUtilities in the order received, after the provider.
     * filterDescriptions and filterSuffixs are typed Object and forwarded without casts, and
     * defaultFilterIndex gets no range check here.
     */
    public String lanchApplicationFileChooser(Component parent, String titleResourceKeyBase, boolean isReadMode, boolean isServerLocation,
            String approveButtonTextResourceKeyBase, UISession uiSession, Object filterDescriptions, Object filterSuffixs, int defaultFilterIndex, String fileName) {
        return UIUtilities.lanchApplicationFileChooser(getSwingResourcesProvider(), parent, titleResourceKeyBase, isReadMode, 
                isServerLocation, approveButtonTextResourceKeyBase, uiSession, filterDescriptions, filterSuffixs, defaultFilterIndex,fileName);
    }
}
