package com.gartenex.android.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree given by its root node. Each node holds its content, its parent and its children in
 * order.
 */
public class Tree<T> {

    private final Node<T> mRootNode;

    public Tree(Node<T> rootNode) {
        mRootNode = rootNode;
    }

    public Node<T> getRootNode() {
        return mRootNode;
    }

    /**
     * A node of the tree. The root's parent is null, and a leaf has an empty list of children.
     */
    public static class Node<T> {

        private final T mContent;

        private Node<T> mParent;

        private final List<Node<T>> mChildren = new ArrayList<>();

        public Node(T content) {
            mContent = content;
        }

        public T getContent() {
            return mContent;
        }

        public Node<T> getParent() {
            return mParent;
        }

        public void setParent(Node<T> parent) {
            mParent = parent;
        }

        public void addChild(Node<T> child) {
            mChildren.add(child);
        }

        public List<Node<T>> getChildren() {
            return mChildren;
        }
    }
}
