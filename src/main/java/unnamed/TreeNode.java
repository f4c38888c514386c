/*
 * Declares operations to add, remove, insert, detach and find entries, and to reach the root.
 */
package unnamed;

public interface TreeNode {
  boolean isEmpty();

  boolean add(TreeEntry node);

  boolean remove(TreeEntry node);

  void detach(TreeEntry node);

  boolean contains(TreeEntry node);

  TreeNode getRoot();

  void insert(TreeEntry node);
}
